/*
 * Subclass of OptionsBase that adds nothing and inherits everything unchanged.
 */
package app.ui;

public class OptionsBase2 extends OptionsBase
{
}
