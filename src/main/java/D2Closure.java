// SKELETON: replace with the real class (issue 3)
public class D2Closure extends Thread {
    public D2Closure(GameCanvas canvas) { }
}
