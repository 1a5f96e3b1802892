// Small replacement for the Smarteist image slider (SliderAnimations): how the slides move from one to the next.
package com.smarteist.autoimageslider;

public enum SliderAnimations {
    /** The pager's own plain slide. */
    SIMPLETRANSFORMATION
}
