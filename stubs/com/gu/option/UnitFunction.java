// Stand-in for com.gu:option's UnitFunction (not served by Maven Central), which DirChooser 3.2
// implements to act on its listener.
package com.gu.option;

public interface UnitFunction<T> {
    void apply(T value);
}
