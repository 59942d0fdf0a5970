// SKELETON: replace with the real class (issue 5)
package com.solviza.packaging.platform.common;
public interface CompletionTask {
    public void execute();
}
