package com.norvevo.task;

import java.io.FileWriter;
import java.io.IOException;

/**
 * A timed task for the tests: each run appends a line to the file named by the system property
 * task.out (target/task-runs.txt when absent).
 */
public class AppendLineTask {

	public static String file() {
		return System.getProperty("task.out", "target/task-runs.txt");
	}

	public void run() throws IOException {
		try (FileWriter out = new FileWriter(file(), true)) {
			out.write("run " + System.currentTimeMillis() + "\n");
		}
	}
}
