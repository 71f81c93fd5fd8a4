// Stand-in for the media SDK's GaussBlurFilter (GPU filter): a plain class the callers name; renders nothing.
package com.smit.mediaeditbase.filter;

import com.smit.mediaeditbase.RenderFilter;

public class GaussBlurFilter extends RenderFilter {
}
