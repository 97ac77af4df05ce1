/*
 * Template for background tasks whose subclasses override the hooks; each start call launches a
 * new thread named after the subclass, and stop neither waits for that thread nor interrupts it.
 */
package com.lib.commonlib.task;

/**
 * 任务基类：start() 在新线程上依次执行 onStart()、execute()；stop() 在调用者线程执行 onStop()
 */
public abstract class BaseTask {

    protected void onStart() {
    }

    protected void execute() {
    }

    protected void onStop() {
    }

    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                onStart();
                execute();
            }
        }, getClass().getSimpleName()).start();
    }

    public void stop() {
        onStop();
    }
}
