/*
 * Stand-in for the cocos2d-x engine's GL view (the engine is a host, not part of this project).
 * A plain GLSurfaceView with no renderer: the chess scenes are drawn by the engine's native
 * library, which is not here.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
    }
}
