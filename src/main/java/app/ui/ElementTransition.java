package app.ui;

/**
 * The details screens' other name for DetailsTransition.
 */
public class ElementTransition extends DetailsTransition {
}
