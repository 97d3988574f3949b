// Stand-in for the Cocos2d-x engine's activity: it loads the native libraries and shows the view
// that the game creates. No renderer, no engine.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onLoadNativeLibraries();
        setContentView(onCreateView());
    }

    protected void onLoadNativeLibraries() {
    }

    public Cocos2dxGLSurfaceView onCreateView() {
        return new Cocos2dxGLSurfaceView(this);
    }
}
