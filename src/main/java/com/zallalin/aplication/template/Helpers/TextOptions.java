/*
 * Holds the text, font name, colors and opacities chosen for a piece of text.
 */
package com.zallalin.aplication.template.Helpers;

/**
 * This class used for store values of selected text options
 */
public class TextOptions {
    public String text;
    public String font;
    public int textColor;
    public int textOpacity;

    public int outlineColor;
    public int outlineOpacity;


    public TextOptions(String text, String font, int textColor, int textOpacity, int outlineColor, int outlineOpacity) {
        this.text=text;
        this.font=font;
        this.textColor=textColor;
        this.textOpacity=textOpacity;
        this.outlineColor=outlineColor;
        this.outlineOpacity=outlineOpacity;
    }

    /**
     * Returns a new instance with the same field values, so edits to the copy's fields leave this
     * one unchanged.
     */
    public TextOptions copy() {
        return new TextOptions(this.text, this.font, this.textColor,this.textOpacity,this.outlineColor,this.outlineOpacity);
    }
}
