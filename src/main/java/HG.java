/*
 * Runs the game's MIDlet. On its first call startApp only shows start-up ads; on later calls it
 * starts the engine, which creates the canvas, loads sound settings and screen 1, and then runs a
 * frame loop by queuing run again through the display's callSerially. Sound ids come from a fixed
 * table and map to slots whose players load on demand, are shared between entries that use the
 * same file, are queued and ranked by priority each frame, and are restarted after pauses through
 * playerStatus and pendingSound. Saved data goes to one-record stores named RECSTR plus an id,
 * through a shared byte buffer. Pausing copies Camera state into saved fields, and resumeGame puts
 * it back.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * The MIDlet entry point and core engine class.
 *
 * Extends BaseMidlet for lifecycle management and implements Runnable
 * for the main game loop. Also implements PlayerListener for handling
 * sound playback callbacks.
 *
 * Responsibilities:
 * - MIDlet lifecycle (startApp, pauseApp, destroyApp), including the
 *   Vserv ads shown at start and end
 * - Main game loop running at ~33 FPS via Runnable.run()
 * - Canvas management
 * - Screen/scene management (setScreen, paintOverlay)
 * - Sound system (loadSoundTable, playSound, stopSound, etc.)
 * - RMS persistence (read/write save data)
 * - Resource loading (images, sound files)
 */
public class HG extends BaseMidlet implements Runnable, PlayerListener {
	/**
	 * Set in constructorMainApp; loadSound and run depend on it for resource lookup, player
	 * listener registration and the display.
	 */
	public static HG instance;
	private static Canvas canvas;
	public static boolean paused = false;
	public static int frameCounter = 0;
	/**
	 * Guards startMainApp so the canvas and loop are built once; run skips all per-frame game work
	 * until it is true.
	 */
	private static boolean started;

	/**
	 * Time when the previous frame began; run uses it to space frames at least 30 ms apart.
	 */
	private static long lastFrameTime = 0L;
	/**
	 * Set by pauseApp when a Camera task thread is in a nonzero phase; run calls pauseApp again on
	 * a later frame once the screen is not 12 and the game is not already paused.
	 */
	static boolean pausePending = false;
	private static boolean blinkState = false;
	/**
	 * Remembers that ScreenStack had a pending state cleared by pauseApp, so resumeGame can mark
	 * it pending again.
	 */
	private static boolean pauseRequested = false;
	static boolean continueSavedGame = false;
	static int selectedLevel;
	public static int imageIndex;
	public static int imageOffset;
	public static int backgroundColor;
	public static int splashState;
	public static Image currentImage;
	public static long splashEndTime = 0L;
	public static Settings settings = null;
	public static boolean muteFlag = false;
	public static int stateCode = 0;
	static int currentScreen = -1;
	/**
	 * False while setScreen is loading a screen, so paintOverlay does not draw a Camera that is
	 * half loaded.
	 */
	static boolean screenReady = false;
	/**
	 * Outcome of the last readRecord or writeRecord: 0 on success, -1 on a store error, -2 when
	 * space is short or the store is not found.
	 */
	private static int recordStatus = 0;
	static ByteArrayOutputStream recordBuffer;
	static DataOutputStream recordWriter;
	static ByteArrayInputStream recordBytes;
	static DataInputStream recordReader;
	/**
	 * Rows kept after loadSoundTable drops missing files. Columns as the code reads them: 0 sound
	 * id, 1 resource file number, 2 index into mimeTypes, 3 priority, 4 flag bits, 5 random-pick
	 * group (-1 for none), 6 follow-up sound id, 8 channel group.
	 */
	private static int[][] soundTable = null;
	private static Object[] players;
	/**
	 * Per slot: 0 the sound id bound to the slot, 1 the loaded file number, 2 the slot whose
	 * players entry owns the Player. Each is -1 when unset.
	 */
	private static int[][] playerInfo;
	/**
	 * Slot state as the code sets it: -1 not loaded, 0 playing, 1 stopped but kept loaded, 2
	 * reached end of media, 3 interrupted and waiting for resume, 4 play requested.
	 */
	private static byte[] playerStatus;
	private static int[] playerCounter;
	/**
	 * Sound id to restart in resumeGame for slots left in state 3.
	 */
	private static int[] pendingSound;
	private static long[] playerStartTime;
	private static int soundCount = 0;
	/**
	 * The single sound waiting for the next frame of run; -1 when the queue is empty.
	 */
	private static int queuedSound = -1;
	/**
	 * While true, queueSound drops every request. pauseAllSounds sets it and resumeGame clears it.
	 */
	public static boolean queueLocked = false;
	/**
	 * Indexed by column 2 of soundTable to pick the content type passed to Manager.createPlayer.
	 */
	private static String[] mimeTypes = new String[] { "audio/midi", "audio/amr", "audio/x-wav", "audio/mpeg", "",
			"audio/mmf", "", "audio/x-wav", "audio/aac", "audio/mp4", "audio/amr-wb" };
	private static EventPump soundThread;
	/**
	 * Saved sound settings kept in record 1. Entry 0 allows sounds with flag 8, entry 1 allows the
	 * rest; playSound plays nothing when both are off.
	 */
	private static byte[] soundFlags = new byte[3];
	static Hashtable configHashTable;
	static boolean isStartInstanceRunning;

	/**
	 * Opens the store without creating it, so a missing store throws and the method returns false.
	 * An existing store is closed again right away.
	 */
	public static final boolean recordExists(int recordId) {
		RecordStore store = null;

		try {
			store = RecordStore.openRecordStore("RECSTR" + recordId, false);
		} catch (Exception e) {
			return false;
		}

		if (store != null) {
			try {
				store.closeRecordStore();
			} catch (Exception e) {
			}
		}

		return true;
	}

	/**
	 * Deletes the single record when exactly one is present, closes the store and then deletes the
	 * whole store. Failures are ignored.
	 */
	public static final void deleteRecord(int recordId) {
		if (recordExists(recordId)) {
			try {
				RecordStore store = RecordStore.openRecordStore("RECSTR" + recordId, false);
				if (store.getNumRecords() == 1) {
					store.deleteRecord(1);
				}

				store.closeRecordStore();
				RecordStore.deleteRecordStore("RECSTR" + recordId);
			} catch (Exception e) {
			}

		}
	}

	/**
	 * Reads record 1 of store RECSTR plus the id. It returns null and sets recordStatus to -1 when
	 * the store is missing or the read fails.
	 */
	private static byte[] readRecord(int recordId) {
		RecordStore store = null;
		byte[] data = null;
		recordStatus = -1;

		try {
			store = RecordStore.openRecordStore("RECSTR" + recordId, false);
			data = store.getRecord(1);
			recordStatus = 0;
		} catch (Exception e) {
			data = null;
			recordStatus = -1;
		}

		if (store != null) {
			try {
				store.closeRecordStore();
			} catch (Exception e) {
			}
		}

		return data;
	}

	/**
	 * Writes data as record 1 and returns the new recordStatus. An empty store first gets a
	 * one-byte placeholder record so that setRecord(1, ...) has a record to overwrite.
	 */
	private static int writeRecord(int recordId, byte[] data) {
		RecordStore store = null;
		int createdNew = 0;
		recordStatus = 0;

		try {
			store = RecordStore.openRecordStore("RECSTR" + recordId, true);
			if (store.getNumRecords() <= 0) {
				store.addRecord(data, 0, 1);
				createdNew = 1;
			}

			int available = store.getSizeAvailable();
			// Requires twice the data size to be free. For example, 100 bytes of data need at
			// least 200 bytes available, or the write is skipped with status -2.
			if (available < data.length << 1) {
				recordStatus = -2;
			} else {
				store.setRecord(1, data, 0, data.length);
				// A successful write keeps the new store, so the clean-up below is skipped.
				createdNew = 0;
			}
		} catch (RecordStoreNotFoundException e) {
			recordStatus = -2;
		} catch (Exception e) {
			recordStatus = -1;
		}

		if (store != null) {
			try {
				store.closeRecordStore();
				// a freshly created store that could not be written is removed again
				if (createdNew != 0) {
					deleteRecord(recordId);
				}
			} catch (Exception e) {
			}
		}

		return recordStatus;
	}

	/**
	 * The writer wraps the same buffer across resets, so it is created only once and reset() is
	 * enough to empty it for the next save.
	 */
	public static void resetRecordBuffer() {
		if (recordBuffer == null) {
			recordBuffer = new ByteArrayOutputStream();
		} else {
			recordBuffer.reset();
		}

		if (recordWriter == null) {
			recordWriter = new DataOutputStream(recordBuffer);
		}

	}

	/**
	 * Writes nothing when the buffer was never created or is empty.
	 */
	public static void flushRecord(int recordId) {
		if (recordBuffer != null) {
			byte[] data = recordBuffer.toByteArray();
			if (data.length > 0) {
				writeRecord(recordId, data);
			}
		}

	}

	/**
	 * Also empties the write buffer. Afterwards recordReader stays null when no record could be
	 * read, so callers must check it before reading.
	 */
	public static void loadRecord(int recordId) {
		resetRecordBuffer();
		recordBytes = null;
		recordReader = null;
		byte[] data = readRecord(recordId);
		if (data != null) {
			recordBytes = new ByteArrayInputStream(data);
			recordReader = new DataInputStream(recordBytes);
		}

	}

	/**
	 * Binds slot index to a Player. If the slot has no file loaded and another slot already holds
	 * the same file number, it points column 2 at that owner instead of creating a second Player.
	 */
	private static void loadSound(int index) {
		if (index >= 0) {
			int soundId = soundTable[index][0];
			int fileNumber = soundTable[index][1];
			int mimeIndex = soundTable[index][2];
			boolean needsLoad = playerInfo[index][1] == -1;
			if (needsLoad) {
				// reuse a player that already holds the same file
				for (int i = 0; i < soundCount; ++i) {
					if (playerInfo[i][1] == fileNumber) {
						needsLoad = false;
						playerInfo[index][0] = soundId;
						playerInfo[index][1] = playerInfo[i][1];
						playerInfo[index][2] = i;
						break;
					}
				}
			}

			if (needsLoad) {
				String path = "";
				// Pads file numbers below 10 to two digits: file 7 loads "/07.snd", file 20 loads
				// "/20.snd".
				if (fileNumber < 10) {
					path = "0";
				}

				path = "/" + path + fileNumber + ".snd";
				String mimeType = mimeTypes[mimeIndex];
				InputStream stream = null;

				try {
					stream = instance.getClass().getResourceAsStream(path);
					players[index] = Manager.createPlayer(stream, mimeType);
					((Player) players[index]).prefetch();
					((Player) players[index]).addPlayerListener(instance);
					playerInfo[index][0] = soundId;
					playerInfo[index][2] = index;
					playerInfo[index][1] = fileNumber;
				} catch (Exception e) {
				} finally {
					try {
						if (stream != null) {
							stream.close();
						}
					} catch (Exception e) {
					}

				}

			}
		}
	}

	/**
	 * Stops the Player owned by the slot in column 2, which may belong to another slot when a file
	 * is shared.
	 */
	public static void stopSound(int soundId) {
		Player player = null;
		if (soundId >= 0) {
			int slot = findSoundIndex(soundId);
			int playerSlot = playerInfo[slot][2];
			if (playerSlot >= 0) {
				player = (Player) players[playerSlot];

				try {
					if (player.getState() != Player.CLOSED) {
						player.stop();
					}
				} catch (Exception e) {
				}

				playerStatus[slot] = 1;
				int flags = soundTable[slot][4];
				// Flag 2 keeps the stopped Player loaded for reuse. Without it the Player is
				// closed and this slot's binding is reset to the unloaded state.
				boolean keepLoaded = (flags & 2) != 0;
				if (!keepLoaded) {
					try {
						if (player.getState() != Player.CLOSED) {
							player.close();
						}
					} catch (Exception e) {
					}

					players[slot] = null;
					playerInfo[slot][1] = -1;
					playerInfo[slot][2] = -1;
					playerStatus[slot] = -1;
				}

			}
		}
	}

	/**
	 * Maps the Player back to its owning slot, then to the first sound slot that uses that owner,
	 * and reacts to stop and end-of-media events.
	 */
	public void playerUpdate(Player player, String event, Object eventData) {
		int playerSlot = -1;

		for (int i = 0; i < soundCount; ++i) {
			if (player == players[i]) {
				playerSlot = i;
				break;
			}
		}

		int soundId = -1;
		int slot = -1;

		for (int i = 0; i < soundCount; ++i) {
			if (playerSlot == playerInfo[i][2]) {
				soundId = playerInfo[i][0];
				slot = findSoundIndex(soundId);
				break;
			}
		}

		if (slot >= 0) {
			if (event == PlayerListener.STOPPED) {
				// A stop while playing or requested, such as one caused by the system, records the
				// sound so resumeGame can start it again.
				if (playerStatus[slot] == 0 || playerStatus[slot] == 4) {
					int pendingId = playerInfo[slot][0];
					pendingSound[slot] = pendingId;
					playerStatus[slot] = 3;
					return;
				}
			} else if (event == PlayerListener.END_OF_MEDIA) {
				releaseSound(soundId);
				playerStatus[slot] = 2;
				boolean looping = false;
				int currentId = playerInfo[slot][0];
				if (slot >= 0) {
					int flags = soundTable[slot][4];
					looping = (flags & 8) == 8;
					boolean finished = playerStatus[slot] == 2;
					// a follow-up sound is chained after this one
					if (soundTable[slot][6] > 0) {
						playerStatus[slot] = 2;
						playSound(soundTable[slot][6]);
						return;
					}

					// For looping sounds (flag 8) with a random group, the candidates leave out
					// the current sound. With two or more candidates a different one is picked at
					// random; with one or none the same sound repeats.
					if (looping && finished) {
						int nextId = currentId;
						if (soundTable[slot][5] >= 0) {
							int group = soundTable[slot][5];
							Vector candidates = new Vector(1, 1);

							for (int k = 0; k < soundCount; ++k) {
								if (soundTable[slot][5] >= 0) {
									int otherGroup = soundTable[k][5];
									if (otherGroup == group && currentId != soundTable[k][0]) {
										candidates.addElement(new Integer(soundTable[k][0]));
									}
								}
							}

							int count = candidates.size();
							if (count > 1) {
								while (nextId == currentId) {
									nextId = (Integer) candidates.elementAt(GameActions.random(count));
								}
							}
						}

						if (nextId < 0) {
							nextId = soundTable[slot][0];
						}

						playerStatus[slot] = 2;
						playSound(nextId);
						looping = true;
					}
				}

				// Only a sound that does not loop reports its id to Camera.release when it
				// finishes.
				if (!looping) {
					Camera.release(currentId);
				}
			}

		}
	}

	/**
	 * Builds soundTable from the fixed rows, keeping only those whose resource file exists. For
	 * example, if the file of row 3 is missing, row 4 moves into slot 3, so slot numbers can
	 * differ from sound ids and findSoundIndex does the mapping.
	 */
	public static void loadSoundTable() {
		int found = 0;
		int[][] table = new int[][] { { 0, 0, 0, 1, 67, -1, 1, 4464, 0 }, { 1, 1, 0, 1, 11, -1, -1, 32732, 0 },
				{ 2, 2, 0, 2, 11, -1, -1, 51317, 0 }, { 3, 3, 0, 2, 11, -1, -1, 60503, 0 },
				{ 4, 4, 0, 2, 11, -1, -1, 48377, 0 }, { 5, 5, 0, 2, 11, -1, -1, 77744, 0 },
				{ 6, 6, 0, 2, 11, -1, -1, 53372, 0 }, { 7, 7, 0, 2, 11, -1, -1, 40869, 0 },
				{ 8, 10, 0, 10, 67, -1, -1, 5917, 0 }, { 9, 11, 0, 10, 67, -1, -1, 6988, 0 },
				{ 10, 12, 0, 10, 67, -1, -1, 5938, 0 }, { 11, 20, 2, 7, 3, -1, -1, 551, 1 },
				{ 12, 21, 2, 8, 3, -1, -1, 1035, 1 }, { 13, 22, 2, 9, 3, -1, -1, 2458, 1 },
				{ 14, 23, 2, 9, 3, -1, -1, 1409, 1 }, { 15, 24, 2, 9, 3, -1, -1, 4061, 1 },
				{ 16, 25, 2, 6, 3, -1, -1, 3007, 1 }, { 17, 26, 2, 5, 3, -1, -1, 459, 1 },
				{ 18, 27, 2, 5, 3, -1, -1, 517, 1 }, { 19, 28, 2, 5, 3, -1, -1, 542, 1 },
				{ 20, 29, 2, 8, 3, -1, -1, 1955, 1 }, { 21, 30, 2, 5, 3, -1, -1, 3122, 1 },
				{ 22, 31, 2, 7, 3, -1, -1, 1188, 1 }, { 23, 32, 2, 7, 3, -1, -1, 1133, 1 },
				{ 24, 33, 2, 7, 3, -1, -1, 1464, 1 }, { 25, 34, 2, 9, 3, -1, -1, 1852, 1 } };
		boolean[] present = new boolean[table.length];
		InputStream stream = null;

		int i;
		String path;
		for (i = 0; i < table.length; ++i) {
			if (table[i][1] < 10) {
				path = "/0" + table[i][1] + ".snd";
			} else {
				path = "/" + table[i][1] + ".snd";
			}

			stream = instance.getClass().getResourceAsStream(path);
			if (stream == null) {
				present[i] = false;
			} else {
				present[i] = true;
				++found;
			}
		}

		// keep only the sounds whose files exist
		soundTable = new int[found][9];
		int slot = 0;

		for (i = 0; i < table.length; ++i) {
			if (present[i]) {
				System.arraycopy(table[i], 0, soundTable[slot], 0, table[i].length);
				++slot;
			}
		}

		soundCount = soundTable.length;
		// The per-slot arrays are allocated on the first call only and sized to the sound count
		// found then.
		if (players == null) {
			players = new Object[soundCount];
			playerInfo = new int[soundCount][4];
			playerStatus = new byte[soundCount];
			pendingSound = new int[soundCount];
			playerStartTime = new long[soundCount];
			playerCounter = new int[soundCount];
		}

		for (i = 0; i < soundCount; ++i) {
			playerInfo[i][0] = -1;
			playerInfo[i][1] = -1;
			playerInfo[i][2] = -1;
			playerStatus[i] = -1;
			playerCounter[i] = -1;
			pendingSound[i] = -1;
			playerStartTime[i] = -1L;
			players[i] = null;
		}

		System.gc();
		boolean needsThread = false;

		for (i = 0; i < soundCount; ++i) {
			int flags = soundTable[i][4];
			boolean threaded = (flags & 4) == 4;
			boolean preload = (flags & 1) == 1;
			// Flag 1 loads a Player right away instead of on first play.
			if (preload && players[i] == null) {
				loadSound(i);
			}

			if (threaded) {
				needsThread = true;
			}
		}

		// A sound thread is started only if some sound uses flag 4.
		if (needsThread && soundThread == null) {
			soundThread = new EventPump();
			soundThread.start();
		}

	}

	/**
	 * Checks the settings, may swap in a random member of the sound's group, then either hands the
	 * id to EventPump (flag 4) or queues it for the next frame.
	 */
	public static void playSound(int soundId) {
		if (soundId >= 0) {
			int slot = findSoundIndex(soundId);
			if (slot >= 0) {
				int flags = soundTable[slot][4];
				if (!isSoundFlagOn(0) && !isSoundFlagOn(1)) {
					return;
				}

				// Flag 64 skips the per-kind setting checks. Otherwise flag-8 sounds need setting
				// 0 and all others need setting 1.
				if ((flags & 64) == 0) {
					if ((flags & 8) == 8 && !isSoundFlagOn(0)) {
						return;
					}

					if ((flags & 8) == 0 && !isSoundFlagOn(1)) {
						return;
					}
				}

				boolean threaded = (flags & 4) == 4;
				int chosenId = soundId;
				// pick a random sound from the same group
				if (soundTable[slot][5] >= 0) {
					Vector candidates = new Vector(1, 1);
					int group = soundTable[slot][5];

					for (int k = 0; k < soundCount; ++k) {
						if (soundTable[slot][5] >= 0) {
							int otherGroup = soundTable[k][5];
							if (otherGroup == group) {
								candidates.addElement(new Integer(soundTable[k][0]));
							}
						}
					}

					int count = candidates.size();
					if (count > 1) {
						chosenId = (Integer) candidates.elementAt(GameActions.random(count));
					}
				}

				int state = 1;
				// A slot that is already playing ignores the request.
				if (playerStatus[slot] == 0) {
					state = 0;
				}

				if (state != 0) {
					if (threaded) {
						if (!EventPump.active) {
							soundThread = new EventPump();
							soundThread.start();
						}

						EventPump.enqueue(chosenId);
					} else {
						queueSound(chosenId);
					}

					if (playerStatus[slot] != 0) {
						playerStatus[slot] = 4;
					}
				}

			}
		}
	}

	/**
	 * Threaded sounds (flag 4) are stopped through EventPump.dispatch; the others are stopped
	 * directly.
	 */
	private static void releaseSound(int soundId) {
		if (soundId >= 0) {
			int slot = findSoundIndex(soundId);
			if (slot >= 0) {
				int flags = soundTable[slot][4];
				boolean threaded = (flags & 4) == 4;
				if (threaded) {
					EventPump.dispatch(soundId);
				} else {
					stopSound(soundId);
				}

			}
		}
	}

	public static void stopAllSounds() {
		for (int i = 0; i < soundCount; ++i) {
			int soundId = playerInfo[i][0];
			releaseSound(soundId);
		}

	}

	/**
	 * Releases every sound whose column 8 matches the given sound's column 8.
	 */
	public static void stopSoundGroup(int soundId) {
		if (soundId >= 0) {
			int slot = findSoundIndex(soundId);
			if (slot >= 0) {
				int group = soundTable[slot][8];

				for (int i = 0; i < soundCount; ++i) {
					if (soundTable[i][8] == group) {
						int otherId = playerInfo[i][0];
						releaseSound(otherId);
					}
				}

			}
		}
	}

	/**
	 * Holds one sound per frame. A new request replaces the queued one only if its priority in
	 * column 3 is strictly higher: 7 replaces a queued 5, but a second 5 is dropped.
	 */
	public static void queueSound(int soundId) {
		boolean accept = true;
		if (!queueLocked) {
			// only replace a queued sound with one of higher priority
			if (queuedSound >= 0) {
				int queuedSlot = findSoundIndex(queuedSound);
				int newSlot = findSoundIndex(soundId);
				int queuedPriority = soundTable[queuedSlot][3];
				accept = soundTable[newSlot][3] > queuedPriority;
			}

			if (accept) {
				queuedSound = soundId;
			}

		}
	}

	/**
	 * Locks the queue, stops every slot that is playing or requested, and marks those with flag 8
	 * or flag 32 as state 3 so resumeGame can restart them.
	 */
	public static void pauseAllSounds() {
		queueLocked = true;

		for (int i = 0; i < soundCount; ++i) {
			if (playerStatus[i] == 0 || playerStatus[i] == 4) {
				int soundId = playerInfo[i][0];
				releaseSound(soundId);
				int flags = soundTable[findSoundIndex(soundId)][4];
				boolean looping = (flags & 8) == 8;
				if (looping || (flags & 32) == 32) {
					pendingSound[i] = soundId;
					playerStatus[i] = 3;
				}
			}
		}

	}

	/**
	 * Looks first for a slot currently bound to the id in playerInfo, then falls back to the id
	 * column of soundTable. Returns -1 if neither matches.
	 */
	public static int findSoundIndex(int soundId) {
		int result = -1;

		int i;
		for (i = 0; i < soundCount; ++i) {
			if (playerInfo[i][0] == soundId) {
				result = i;
				break;
			}
		}

		if (result == -1) {
			for (i = 0; i < soundCount; ++i) {
				if (soundTable[i][0] == soundId) {
					result = i;
					break;
				}
			}
		}

		return result;
	}

	/**
	 * A stored record of the wrong length is replaced with an all-zero array, which turns both
	 * settings off. With no record, all three entries default to 1 and are saved at once.
	 */
	public static void loadSoundFlags() {
		if (recordExists(1)) {
			soundFlags = readRecord(1);
			if (soundFlags.length != 3) {
				soundFlags = new byte[3];
			}
		} else {
			soundFlags[0] = 1;
			soundFlags[1] = 1;
			soundFlags[2] = 1;
			saveSoundFlags();
		}

	}

	public static void saveSoundFlags() {
		writeRecord(1, soundFlags);
	}

	/**
	 * Values other than 0 or 1 are ignored. Changes are kept in memory until saveSoundFlags writes
	 * them.
	 */
	public static void setSoundFlag(int index, int value) {
		if (index >= -1 && index < soundFlags.length && (value == 0 || value == 1)) {
			soundFlags[index] = (byte) value;
		}
	}

	public static boolean isSoundFlagOn(int index) {
		if (index >= -1 && index < soundFlags.length) {
			return soundFlags[index] == 1;
		} else {
			return false;
		}
	}

	/**
	 * Builds fresh configuration tables and shows the ad and analytics agents' end-of-session
	 * screens.
	 */
	public void destroyApp(boolean unconditional) {
		configHashTable = new Hashtable();
		configHashTable.put("propId", "YOUR_PROP_ID");
		configHashTable.put("analyticsName", "ExampleStudio");
		new VservAgent(this, configHashTable).showAtEnd();
		configHashTable = new Hashtable();
		configHashTable.put("cache", "YOUR_APP_ID");
		configHashTable.put("categoryId", "18");
		configHashTable.put("showAt", "both");
		configHashTable.put("appId_end", "YOUR_APP_ID");
		configHashTable.put("viewMandatory_end", "false");
		new VservManager(this, configHashTable).showAtEnd();
	}

	public void pauseApp() {
		Camera.offsetX = 0;
		Camera.offsetY = 0;
		// For the listed screens, or while a Camera task thread exists, only sounds are stopped.
		// Other screens also save game state and set paused.
		if (Camera.taskThread != null || currentScreen == 10 || currentScreen <= 4 || currentScreen == 6 || currentScreen == 7
				|| currentScreen == 8 || currentScreen == 11) {
			if (Camera.taskThread != null && Camera.taskThread.phase != 0) {
				pausePending = true;
			}

			stopAllSounds();
		} else {
			// Copies live Camera fields into their saved counterparts only once per pause, because
			// paused is set right after. resumeGame restores them.
			if (Camera.snapshot != null && !paused) {
				Camera.savedSpawnDelay = Camera.spawnDelay;
				Camera.savedEnemiesToCome = Camera.enemiesToCome;
				Camera.savedPlayer = Camera.player;
				Camera.savedScroll = Camera.scroll;
				Camera.savedEndDelay = Camera.endDelay;
				Camera.savedSoundFlags = Camera.snapshot.soundFlags;
				Camera.snapshot.save();
			}

			paused = true;
			if (ScreenStack.isPending()) {
				ScreenStack.clearPending();
				pauseRequested = true;
			}

			if (isSoundFlagOn(0) || isSoundFlagOn(1)) {
				pauseAllSounds();
			}
		}

	}

	/**
	 * Creates the canvas by class name and sets up layout, settings and screen 1. A failure here
	 * shows the end ads. The first run() then starts the self-rescheduling frame loop.
	 */
	protected void startMainApp() {
		if (!started) {
			try {
				started = true;

				try {
					canvas = (Canvas) Class.forName("Display2").newInstance();
					Display.getDisplay(this).setCurrent(canvas);
					Layout.width = canvas.getWidth();
					Layout.height = canvas.getHeight();
					Layout.init();
					loadSoundFlags();
					GameActions.open(0);
					GameActions.select(3);
					setScreen(1);
				} catch (Exception e) {
					destroyApp(false);
				}

				run();
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}
	}

	/**
	 * Lifts the queue lock and restarts the last interrupted sound. When there is none and setting
	 * 0 is on, it plays sound 1 or the snapshot's music, depending on Camera.recordTarget and the
	 * current screen. It then restores pause state and the saved Camera fields.
	 */
	static void resumeGame() {
		queueLocked = false;
		int resumeId = -1;

		for (int i = 0; i < soundCount; ++i) {
			if (playerStatus[i] == 3) {
				int pendingId = pendingSound[i];
				if (pendingId >= 0) {
					resumeId = pendingId;
				}
			}
		}

		if (resumeId >= 0) {
			playSound(resumeId);
		} else if (isSoundFlagOn(0)) {
			if (Camera.recordTarget == null) {
				if (ScreenStack.getCurrentScreen() != 5 && (ScreenStack.getCurrentScreen() < 29
						|| ScreenStack.getCurrentScreen() > 37)) {
					playSound(1);
				}
			} else if (Camera.snapshot != null) {
				playSound(Camera.snapshot.music);
			}
		}

		if (pauseRequested) {
			ScreenStack.markPending();
		} else {
			ScreenStack.clearPending();
		}

		Camera.timer = 0L;
		KeyState.resetKeys();
		KeyState.clearRuleStates();
		if (Camera.snapshot != null && paused) {
			Camera.enemiesToCome = Camera.savedEnemiesToCome;
			Camera.player = Camera.savedPlayer;
			Camera.scroll = Camera.savedScroll;
			Camera.endDelay = Camera.savedEndDelay;
			Camera.spawnDelay = Camera.savedSpawnDelay;
			Camera.snapshot.soundFlags = Camera.savedSoundFlags;
		}

		paused = false;
		pauseRequested = false;
	}

	/**
	 * Runs one frame and queues itself again through callSerially, so frames run on the display
	 * thread one after another.
	 */
	public void run() {
		long elapsed = 0L;
		// Paces frames to at least 30 ms apart: if 12 ms have passed since the last frame, it
		// sleeps 18 ms.
		if ((elapsed = System.currentTimeMillis() - lastFrameTime) < 30L) {
			try {
				Thread.sleep(30L - elapsed);
			} catch (Exception e) {
			}
		}

		lastFrameTime = System.currentTimeMillis();
		if (started) {
			if (paused && AdManager.isRunning() && ScreenStack.getCurrentScreen() == 31) {
				resumeGame();
			}

			if (pausePending && currentScreen != 12 && !paused) {
				pauseApp();
				pausePending = false;
			}

			// Flips blinkState every 10 frames, about every 300 ms at the 30 ms pace.
			if (++frameCounter % 10 == 0) {
				blinkState = !blinkState;
			}

			KeyState.updateStates();
			Camera.update();
			// Plays the queued sound only if its priority is strictly above every playing sound in
			// the same column-8 channel. For example, a queued priority 7 is dropped while a
			// priority 9 sound in that channel plays.
			if (queuedSound >= 0) {
				int soundId = queuedSound;
				int highestPriority = Integer.MIN_VALUE;
				int slot = findSoundIndex(soundId);
				if (slot >= 0) {
					// highest priority among playing sounds of the same channel
					for (int i = 0; i < soundCount; ++i) {
						if (playerStatus[i] == 0) {
							int priority = soundTable[i][3];
							boolean sameGroup = highestPriority < priority
									&& soundTable[slot][8] == soundTable[i][8];
							if (sameGroup) {
								highestPriority = priority;
							}
						}
					}

					boolean shouldPlay = false;
					if (slot >= 0) {
						int slotPriority = soundTable[slot][3];
						shouldPlay = slotPriority > highestPriority;
					}

					if (shouldPlay) {
						int requestedSlot;
						if ((requestedSlot = findSoundIndex(soundId)) >= 0) {
							int requestedPriority = soundTable[requestedSlot][3];
							int requestedFlags = soundTable[requestedSlot][4];
							boolean requestedExclusive = (requestedFlags & 32) == 32;

							for (int k = 0; k < soundCount; ++k) {
								boolean canStop = soundTable[k][3] < requestedPriority;
								if (playerStatus[k] != 0 && playerStatus[k] != 4) {
									canStop = false;
								}

								if (playerStatus[k] == 2) {
									canStop = true;
								}

								// Only a requested sound in channel 0 checks other slots for
								// preemption; for any other channel the scan stops at once.
								if (soundTable[requestedSlot][8] != 0) {
									break;
								}

								if (canStop) {
									int otherId = playerInfo[k][0];
									int otherFlags = soundTable[k][4];
									boolean otherLooping = (otherFlags & 8) == 8;
									boolean otherPaired = (otherFlags & 16) == 16;
									boolean matches = false;
									if (otherPaired) {
										// A flag-16 sound counts as a match only when its looping
										// flag 8 equals the requested sound's flag 32.
										if ((!otherLooping || !requestedExclusive) && (otherLooping || requestedExclusive)) {
											matches = false;
										} else {
											matches = true;
										}
									} else {
										matches = true;
									}

									if (matches) {
										boolean stopAll = true;
										int runningSlot = findSoundIndex(otherId);
										if (runningSlot >= 0) {
											if (otherId == soundId
													&& (playerStatus[runningSlot] == 0 || playerStatus[runningSlot] == 4)) {
												stopAll = false;
											}

											int runningType = soundTable[runningSlot][2];
											int newSlot = findSoundIndex(soundId);
											int newType = soundTable[newSlot][2];
											// A running type-0 sound and a new type-1 or type-2
											// sound, or the reverse, do not stop each other.
											// Restarting the sound that is already playing does
											// not stop all sounds either.
											if (runningType == 0 && (newType == 1 || newType == 2)
													|| (runningType == 1 || runningType == 2) && newType == 0) {
												stopAll = false;
											}

											if (stopAll) {
												stopAllSounds();
											}
										}
									}
								}
							}
						}

						try {
							int playerSlot = playerInfo[slot][2];
							// Loads the Player on demand if the slot has none yet. Playback always
							// restarts from media time 0.
							if (playerSlot < 0) {
								loadSound(slot);
								playerSlot = playerInfo[slot][2];
							}

							Player player = (Player) players[playerSlot];

							try {
								player.setMediaTime(0L);
							} catch (Exception ignored) {
							}

							player.start();
							playerStatus[slot] = 0;
						} catch (Exception e) {
						}
					}
				}

				// The queue is cleared even when the sound was not allowed to play.
				queuedSound = -1;
			}

			Thread.yield();
		}

		canvas.repaint();
		Display.getDisplay(instance).callSerially(this);
	}

	/**
	 * Called from the canvas paint path; it draws nothing while setScreen is loading.
	 */
	public static void paintOverlay(Graphics graphics) {
		if (screenReady) {
			Camera.draw(graphics);
		}

	}

	/**
	 * Loads image prefix plus the two-digit imageIndex, for example index 3 loads prefix +
	 * "03.png". The background color is color 33 + imageOffset when that index is in range,
	 * otherwise color 33. Both counters advance only when the load succeeds.
	 */
	public static boolean loadImage(String prefix) {
		if (imageIndex < 10) {
			prefix = prefix + "0";
		}

		currentImage = null;

		try {
			currentImage = Image.createImage(prefix + imageIndex + ".png");
			backgroundColor = Layout.getColor(33);
			int colorIndex = 33 + imageOffset;
			if (colorIndex < Layout.colors.length) {
				backgroundColor = Layout.getColor(colorIndex);
			}

			++imageOffset;
			++imageIndex;
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static void setScreen(int screen) {
		screenReady = false;
		currentScreen = screen;
		Camera.load(screen);
		screenReady = true;
	}

	/**
	 * Shows the start ads, runs the base constructor logic and then sets instance, which the
	 * engine needs before startMainApp runs.
	 */
	public void constructorMainApp() {
		configHashTable = new Hashtable();
		configHashTable.put("propId", "YOUR_PROP_ID");
		configHashTable.put("analyticsName", "ExampleStudio");
		new VservAgent(this, configHashTable).showAtStart();
		super.constructorMainApp();
		instance = this;
	}

	/**
	 * The first call only shows the start-up ad screens and sets the flag; later calls start the
	 * engine.
	 */
	protected void startApp() {
		if (isStartInstanceRunning) {
			startMainApp();
		} else {
			isStartInstanceRunning = true;
			configHashTable = new Hashtable();
			configHashTable.put("propId", "YOUR_PROP_ID");
			configHashTable.put("analyticsName", "ExampleStudio");
			new VservAgent(this, configHashTable).showAtStart();
			configHashTable = new Hashtable();
			configHashTable.put("cache", "YOUR_APP_ID");
			configHashTable.put("viewMandatory_start", "false");
			configHashTable.put("categoryId", "18");
			configHashTable.put("showAt", "both");
			configHashTable.put("appId_start", "YOUR_APP_ID");
			new VservManager(this, configHashTable).showAtStart();
		}
	}
}
