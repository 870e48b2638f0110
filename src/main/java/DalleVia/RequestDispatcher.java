/*
 * Sends init and update events to a list of NodeHandlers and binds handlers to the leaf nodes of a
 * tree. dispatchInit registers each handler in the HandlerRegistry before calling its onInit.
 * visitAll must therefore follow an init, or lookup runs on a null registry.
 */
package DalleVia;

import java.util.List;

public class RequestDispatcher {

  private List<NodeHandler> nodes;
  private HandlerRegistry registry;
  
  public RequestDispatcher(List<NodeHandler> nodes) {
    super();
    this.nodes = nodes;
  }
  
  private void visitNode(Node node) throws Exception {
    // A node with a child list is only recursed into, so binding happens solely at leaves, where
    // getChildren returns null. A leaf is bound only if the registry finds a handler for it, it
    // has an owner, and it is a ChildNode.
    if (node.getChildren() != null) {
      for (ChildNode child : node.getChildren()) {
        visitNode(child);
      }
    } else {
      NodeHandler handler = registry.lookup(node);
      if (handler != null &&
          node.getOwner() != null &&
          node instanceof ChildNode) {
        ChildNode target = (ChildNode) node;
        node.getOwner().bind(target, handler);
      }
    }
  }
  
  public void dispatchInit(InitEvent event) throws Exception {
    if (registry == null)
      registry = new HandlerRegistry();
    
    for (NodeHandler handler : nodes) {
      registry.register(handler);
      handler.onInit(event);
    }
  }
  
  public void dispatchUpdate(UpdateEvent event) throws Exception {
    // If no init has run, this creates an empty registry but registers no handlers.
    if (registry == null)
      registry = new HandlerRegistry();
    
    for (NodeHandler handler : nodes) {
      handler.onUpdate(event);
    }
  }

  /**
   * @return the nodes
   */
  public List<NodeHandler> getNodes() {
    return nodes;
  }
  
  public void visitAll(List<Node> nodes) throws Exception {
    for (int i=0; i<nodes.size(); i++) {
      Node node = nodes.get(i);
      visitNode(node);
    }
  }

}
