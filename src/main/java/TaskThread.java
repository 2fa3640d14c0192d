public final class TaskThread extends Thread {
	int taskId = -1;
	static int phase = 0;

	public TaskThread(int itid_) {
		Camera.taskThread = this;
		this.taskId = itid_;
		phase = 0;
		this.start();
	}

	public final void run() {
		Camera.runTask(this.taskId);
		Camera.taskThread = null;
	}

	public static void setPhase(int itid_) {
		phase = itid_;
		Thread.yield();
	}
}
