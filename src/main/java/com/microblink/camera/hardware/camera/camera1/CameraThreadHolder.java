/*
 * Holds one process-wide job queue named Camera1, started once by the enum constructor when
 * INSTANCE is first initialized.
 */
package com.microblink.camera.hardware.camera.camera1;

import com.microblink.camera.util.ProcessingQueue;
import com.microblink.util.JobExecutor;

enum CameraThreadHolder {
    INSTANCE;

    public JobExecutor cameraQueue = new ProcessingQueue("Camera1");

    CameraThreadHolder() {
        ((ProcessingQueue) cameraQueue).start();
    }

    public JobExecutor getCameraQueue() {
        return cameraQueue;
    }
}
