/*
 * Starts the example suite on plugin enable by handing this plugin to ExampleCoordinator.run.
 */
package com.elmemex.example;

import cn.nukkit.plugin.PluginBase;

import com.elmemex.example.run.ExampleCoordinator;

public class ExamplePlugin extends PluginBase {

    @Override
    public void onEnable() {
        ExampleCoordinator.run(this);
    }
}
