/*
 * Models one card of the memory game: its position, an Integer image value, a face-up flag and,
 * once attached, the ImageView that shows it. Equality and hashing use only position, so two cards
 * with the same image but different positions are different objects. Changing position while a
 * card sits in a hash-based collection breaks lookups of that card.
 */
package br.com.peldafen.bibliasagrada.almeida.game.memory.model;

import android.widget.ImageView;

import java.util.Objects;

import java.io.Serializable;

public class MemoryGame implements Serializable {

    /**
     * Not set by the constructor, so it stays null until setImageView is called.
     */
    private ImageView imageView;
    private int position;
    private Integer url;
    private boolean flip;

    public MemoryGame(int position, Integer url, boolean flip) {
        this.position = position;
        this.url = url;
        this.flip = flip;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MemoryGame that = (MemoryGame) o;
        return position == that.position;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public int getPosition() {
        return position;
    }

    public Integer getUrl() {
        return url;
    }

    @Override
    public int hashCode() {

        return Objects.hash(position);
    }

    public boolean isFlip() {
        return flip;
    }

    public void setFlip(boolean flip) {
        this.flip = flip;
    }

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setUrl(Integer url) {
        this.url = url;
    }
}
