/*
 * Holds one bingo cell's state as plain fields, with several getters and setters per field so that
 * every name used for a flag reaches the same value. Nothing is computed or checked: what a setter
 * stores is what the getters return, and a new cell starts with status 0 and every flag false.
 */
package com.game.sibin.bingomultiplayer.add;

/**
 * One cell of a bingo table: its value, position, who marked it, whether it is marked (1) or not
 * (0), and the flags a completed line sets on its cells: row, column, the "\" diagonal and the "/"
 * one.
 */
public class CellInfo {
    private String value;
    private String position;
    private String player;
    /**
     * Shared by three pairs of names: getStatus/setStatus, getMarked/setMarked and
     * getChecked/setChecked. So setChecked(1) makes getMarked() return 1.
     */
    private int status;
    /**
     * Set alike by setRow, setRowActive, setPar and setParallel. GameDataStoreTest reads a stored
     * PAR_DB of 1 back as isRow() true.
     */
    private boolean row;
    /**
     * Set by setColumn, setColumnActive, setPer and setPerpendicular, and read by isColumn and
     * isColumnActive.
     */
    private boolean column;
    /**
     * The "\" line, set by setDiagonal, setDiagonalActive, setDiagBack and setDiagonalBack.
     */
    private boolean diagonal;
    /**
     * The "/" line, set by setAntiDiagonal, setAntiDiagonalActive, setDiagFor and
     * setDiagonalForward.
     */
    private boolean antiDiagonal;
    /**
     * Read as isJustMarked or isHighlighted and set by setJustMarked, setHighlighted or setAnim.
     * Unlike status, it is a plain true or false.
     */
    private boolean justMarked;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setPlayer(String player) {
        this.player = player;
    }

    /**
     * Stores the number as its decimal text, so setPlayer(0) and setPlayer("0") leave the same
     * value.
     */
    public void setPlayer(int player) {
        this.player = String.valueOf(player);
    }

    public void setMarkedBy(String player) {
        this.player = player;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getMarked() {
        return status;
    }

    public void setMarked(int marked) {
        this.status = marked;
    }

    public int getChecked() {
        return status;
    }

    public void setChecked(int checked) {
        this.status = checked;
    }

    public boolean isRow() {
        return row;
    }

    public boolean isRowActive() {
        return row;
    }

    public void setRow(boolean row) {
        this.row = row;
    }

    public void setRowActive(boolean row) {
        this.row = row;
    }

    public void setPar(boolean row) {
        this.row = row;
    }

    public void setParallel(boolean row) {
        this.row = row;
    }

    public boolean isColumn() {
        return column;
    }

    public boolean isColumnActive() {
        return column;
    }

    public void setColumn(boolean column) {
        this.column = column;
    }

    public void setColumnActive(boolean column) {
        this.column = column;
    }

    public void setPer(boolean column) {
        this.column = column;
    }

    public void setPerpendicular(boolean column) {
        this.column = column;
    }

    public boolean isDiagonal() {
        return diagonal;
    }

    public boolean isDiagonalActive() {
        return diagonal;
    }

    public void setDiagonal(boolean diagonal) {
        this.diagonal = diagonal;
    }

    public void setDiagonalActive(boolean diagonal) {
        this.diagonal = diagonal;
    }

    public void setDiagBack(boolean diagonal) {
        this.diagonal = diagonal;
    }

    public void setDiagonalBack(boolean diagonal) {
        this.diagonal = diagonal;
    }

    public boolean isAntiDiagonal() {
        return antiDiagonal;
    }

    public boolean isAntiDiagonalActive() {
        return antiDiagonal;
    }

    public void setAntiDiagonal(boolean antiDiagonal) {
        this.antiDiagonal = antiDiagonal;
    }

    public void setAntiDiagonalActive(boolean antiDiagonal) {
        this.antiDiagonal = antiDiagonal;
    }

    public void setDiagFor(boolean antiDiagonal) {
        this.antiDiagonal = antiDiagonal;
    }

    public void setDiagonalForward(boolean antiDiagonal) {
        this.antiDiagonal = antiDiagonal;
    }

    public boolean isJustMarked() {
        return justMarked;
    }

    public boolean isHighlighted() {
        return justMarked;
    }

    public void setJustMarked(boolean justMarked) {
        this.justMarked = justMarked;
    }

    public void setHighlighted(boolean justMarked) {
        this.justMarked = justMarked;
    }

    public void setAnim(boolean justMarked) {
        this.justMarked = justMarked;
    }
}
