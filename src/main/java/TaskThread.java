/**
 * Runs Camera.runTask on a thread the constructor starts; Camera.taskThread holds it until done,
 * which blocks key presses.
 */
public final class TaskThread extends Thread {
	int taskId = -1;
	static int phase = 0;

	public TaskThread(int taskId) {
		Camera.taskThread = this;
		this.taskId = taskId;
		phase = 0;
		this.start();
	}

	public final void run() {
		Camera.runTask(this.taskId);
		Camera.taskThread = null;
	}

	public static void setPhase(int phase) {
		TaskThread.phase = phase;
		Thread.yield();
	}
}
