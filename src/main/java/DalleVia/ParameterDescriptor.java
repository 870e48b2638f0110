package DalleVia;

/**
 * The description of a statement parameter that a ResultHolder can carry; the driver's last-result
 * holder keeps none.
 */
public class ParameterDescriptor {
}
