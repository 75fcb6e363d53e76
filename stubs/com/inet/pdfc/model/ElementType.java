// Stand-in for the comparison server's API: the types of page elements.
package com.inet.pdfc.model;

/**
 * The type of a page element.
 */
public enum ElementType
{
    /** An annotation. */
    Annotation,
    /** A structure that holds other elements. */
    Block,
    /** A check box of a form. */
    ControlCheckBox,
    /** A list of a form. */
    ControlList,
    /** A signature field of a form. */
    ControlSignature,
    /** A text field of a form. */
    ControlText,
    /** A curve. */
    Curve,
    /** An image. */
    Image,
    /** A line. */
    Line,
    /** A filled or stroked shape. */
    Shape,
    /** A text. */
    Text,
    /** A word of a text. */
    TextWord;

    /**
     * @return true, if elements of this type hold other elements
     */
    public boolean isStructuralType()
    {
        return this == Block;
    }

    /**
     * @return the type that this type is a kind of
     */
    public ElementType getBaseType()
    {
        return this;
    }
}
