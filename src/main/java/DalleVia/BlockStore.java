/*
 * Wraps a PageStore that open creates and initialises; open must run first, because pageStore
 * stays null until then. Pages are read by index and dirty blocks are written to a target file.
 * freePage resets an empty page's entry. Dirtiness is read from the BlockFile passed in, not from
 * the pages themselves.
 */
package DalleVia;

/**
 * Facility class of PageStore to create, flush and destroy the underlying structure.
 */
class BlockStore {
    private PageStore pageStore = null;

    /**
     * constructor
     */
    public BlockStore() {
    }

    /**
     * initialisation of the underlying structure
     *
     * @param ref the fake ref file
     */
    public void open(VirtualFile ref, String debugInfo) {
        pageStore = new PageStore(ref, debugInfo);
        pageStore.init();
    }

    /**
     * return the count of page
     */
    public int pageCount() {
        return this.pageStore.pages.size();
    }

    /**
     * read a specific the page
     *
     * @param pageNumber page number [0..]
     * @return the page
     */
    public Page getPage(int pageNumber) {
        return this.pageStore.pages.get(pageNumber);
    }

    /**
     * write into the underlying physical files each
     * dirty blocks and clean them
     */
    public void flushDirty(BlockFile blockFile, String debugInfo, VirtualFile target) {
        // A block is rewritten whole when any one of its ids is dirty; blocks with no dirty id are
        // skipped, and the loop index is passed as the block position to prepareBlock.
        for (int i = 0; i < this.pageStore.blocks.size(); i++) {
            Block block = this.pageStore.blocks.get(i);
            boolean isMarkedAsDirty = false;
            for (int j = 0; j < block.ids.size(); j++) {
                // check if the id is marked as dirty
                if (blockFile.isDirty(block.ids.get(j))) {
                    isMarkedAsDirty = true;
                    break;
                }
            }
            if (isMarkedAsDirty) {
                PageStore.prepareBlock(block, i, blockFile, false, "");
                BlockWriter writer = new BlockWriter(block, this.pageStore.pages, blockFile);

                // here we have a reference of the specific file. We write it.
                try {
                    PageStore.writeBlock(block, block.number, debugInfo, target, writer);
                } finally {
                    writer.close();
                }
            }
        }
    }

    /**
     * remove the page from the file and block.
     *
     * @param blockFile
     * @param pageNumber
     * @throws DriverException if it is not empty
     */
    public void freePage(BlockFile blockFile, int pageNumber) {
        // Order matters: a page that still has data throws before anything changes, and a page
        // that is not dirty is left as it is.
        Page page = this.getPage(pageNumber);
        // we check if the block is empty
        if (page.hasData() == true) {
            throw new DriverException("The file is not empty:" + page.name);
        }
        // if the file is not marked as dirty we do nothing
        if (blockFile.isDirty(pageNumber) == false) {
            return;
        }
        // we clean the dirty file
        blockFile.setKeepData(pageNumber, page.keepData);
        if (!page.keepData) {
            // When keepData is false the page content is replaced by zero bytes; the link is then
            // set to -1 in both cases.
            blockFile.write(pageNumber, new byte[0], 0, 0);
        }
        blockFile.setLink(pageNumber, -1);
    }

    /**
     * close the file
     */
    public void close() {
        this.pageStore.close();
    }

    /**
     * write into the fake file
     */
    public void write(VirtualFile target) {
        this.pageStore.write(target);
    }
}
