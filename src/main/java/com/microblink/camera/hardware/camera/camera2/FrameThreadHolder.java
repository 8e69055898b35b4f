/*
 * Keeps one process-wide pair of started processing queues, one for basic frames and one for
 * full-resolution frames, shared through the single enum constant.
 */
package com.microblink.camera.hardware.camera.camera2;

import com.microblink.camera.util.ProcessingQueue;
import com.microblink.util.JobExecutor;

/**
* Singleton that holds both queues, for full-resolution frames and for basic frame data.
*/
enum FrameThreadHolder{
    INSTANCE;


    public JobExecutor baseFrameQueue;
    public JobExecutor fullResolutionFrameQueue;

    /**
     * Runs once, when INSTANCE is first initialized, so each queue is started before any caller
     * can fetch it.
     */
    FrameThreadHolder(){
        ProcessingQueue queue = new ProcessingQueue("BaseCamera2Frame");
        queue.start();
        baseFrameQueue = queue;

        queue = new ProcessingQueue("Camera2FullResFrame");
        queue.start();
        fullResolutionFrameQueue = queue;
    }

    public JobExecutor getFullResolutionFrameQueue(){
        return fullResolutionFrameQueue;
    }

    public JobExecutor getBaseFrameQueue(){
        return baseFrameQueue;
    }
}
