/*
 * Empty subclass that takes all its behaviour from FileExtensionFunction.
 */
package DalleVia;

public class SybaseDialect extends FileExtensionFunction {}
