/*
 * Wraps exactly one of two annotation kinds. Each constructor fills one field and leaves the other
 * null. getAnnotation returns whichever was given, and getOptionAnnotation returns null for an
 * alias.
 */
package app.ui;

import java.lang.annotation.Annotation;

/**
 * Holds whichever of ParamOption or ParamAlias a member carries.
 */
public class ParamAnnotation {
    public final ParamOption option;
    public final ParamAlias alias;

    public ParamAnnotation(ParamOption option) {
        this.option = option;
        this.alias = null;
    }

    public ParamAnnotation(ParamAlias alias) {
        this.option = null;
        this.alias = alias;
    }

    public Annotation getAnnotation() {
        return option != null ? option : alias;
    }

    public ParamOption getOptionAnnotation() {
        return option;
    }
}
