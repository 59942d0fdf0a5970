// SKELETON: replace with the real class (issue 3)
public class InputField {
    public InputField(byte type, int maxLength) { }
    public void processKey(int keyCode) { }
    public String getText() { return ""; }
    public void reset() { }
    public void clear() { }
}
