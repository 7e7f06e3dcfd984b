package com.velvonex.core.parse.project;

/**
 * The SDK's start: makes the one Project, sets it up and hands it to the game.
 */
public class ProjectManager {
    private static ProjectManager mInstance;
    private Project mProject;

    private ProjectManager() {

    }

    public static ProjectManager getInstance() {
        if (mInstance == null) {
            mInstance = new ProjectManager();
        }
        return mInstance;
    }

    public Project getProject() {
        if (mProject == null) {
            mProject = new VelvoNexProject();
            mProject.initProject();
        }
        return mProject;
    }
}
