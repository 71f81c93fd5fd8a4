// Stand-in for the media SDK's GlassSphereFilter (GPU filter): a plain class the callers name; renders nothing.
package com.smit.mediaeditbase.filter;

import com.smit.mediaeditbase.RenderFilter;

public class GlassSphereFilter extends RenderFilter {
}
