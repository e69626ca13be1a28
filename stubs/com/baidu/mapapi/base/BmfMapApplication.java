// Stand-in for the Baidu map Flutter plugin's Application: a plain Application.
package com.baidu.mapapi.base;

import android.app.Application;

public class BmfMapApplication extends Application {
}
