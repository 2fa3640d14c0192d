/*
 * Runs as a background thread that hands sound ids from enqueue to HG.queueSound every 30 ms, in
 * arrival order, or pauses all sounds while HG.queueLocked is set. Any exception restarts the loop
 * instead of ending the thread.
 */
import java.util.Vector;

public final class EventPump extends Thread {
	private static Vector queue;
	static boolean active = false;
	private static boolean pending = false;
	private static boolean idle = false;
	private static int cycles = 0;

	public static void enqueue(int soundId) {
		if (queue == null) {
			queue = new Vector(1, 1);
		}
		if (idle) {
			pending = false;
		}
		queue.addElement(new Integer(soundId));
	}

	public static void dispatch(int soundId) {
		if (soundId >= 0)
			HG.stopSound(soundId);
	}

	public final void run() {
		while (true) {
			try {
				while(true){
					cycles++;
					idle = false;
					active = true;
					int count = 0;
					if (queue != null) count = queue.size();
					if (count > 0 && !HG.queueLocked) {
						// Only the count read before this loop is drained; ids added meanwhile
						// wait for the next 30 ms cycle.
						for (int i = 0; i < count; i++) {
							Integer event = (Integer) queue.elementAt(0);
							HG.queueSound(event.intValue());
							queue.removeElementAt(0);
						}
					}
					if (HG.queueLocked) {
						HG.pauseAllSounds();
					}
					idle = true;
					sleep(30L);
				}
			}catch (Exception exception) {
				continue;
			}
		}
	}
}
