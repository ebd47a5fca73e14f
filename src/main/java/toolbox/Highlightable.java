package toolbox;

/**
 * A list row that shows that it is being dragged.
 */
public interface Highlightable {
    void highlight();

    void unhighlight();
}
