// Stand-in for the media SDK's GPU filter base class: a plain object; no shader is compiled or run.
package com.smit.mediaeditbase;

public class RenderFilter {

    public void release() {
    }
}
