// Stand-in for the in-house media picker module's selection.SelectionOptions: how many items a
// tap may select.
package selection;

public class SelectionOptions {
    public enum SelectionMode { MULTIPLE, SINGLE }
}
