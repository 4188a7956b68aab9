// Stand-in for the coverflow library's listener (the library is not served): only what the app calls.
package me.crosswall.lib.coverflow.core;

public interface PageItemClickListener {
    void onTouch();
}
