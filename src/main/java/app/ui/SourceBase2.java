/*
 * Subclass of SourceBase that adds nothing and inherits everything unchanged.
 */
package app.ui;

public class SourceBase2 extends SourceBase
{
}
