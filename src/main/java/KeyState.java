/*
 * Tracks 20 key slots fed by updateKey and turns them, once per updateStates pass, into per-rule
 * states that isRuleActive reports. A press is stored as 2, or as 3 when it follows the last
 * recorded press within 250 ms. updateStates advances these to 4 (held) and applies pending
 * releases back to 1, so a click is seen for one pass. The same pass then toggles pause and passes
 * input to ScreenStack, the settings screen or Camera.
 */
import javax.microedition.lcdui.Canvas;

public final class KeyState {
	/**
	 * Each row holds flag bits in element 0, a state bit in element 1 that updateStates sets and
	 * clears, and key slot indices from element 2 on.
	 */
	private static byte[][] rules = {
	{ 2, 0, 0, 7 }, { 2, 0, 3, 13 }, { 2, 0, 1, 9 }, { 2, 0, 2, 11 },
			{ 2, 0, 4, 10 }, { 1, 0, 18, 10, 4 },
			{ 2, 0, 0, 7 }, { 2, 0, 3, 13 }, { 1, 0, 9 }, { 1, 0, 11 },
			{ 1, 0, 16 }, { 6, 0, 0, 7 }, { 6, 0, 3, 13 }, { 6, 0, 1, 9 },
			{ 6, 0, 2, 11 }, { 2, 0, 4, 10 }, { 1, 0, 17 }, { 1, 0, 18 },
			{ 1, 0, 0, 7 }, { 1, 0, 3, 13 }, { 1, 0, 1, 9 }, { 1, 0, 2, 11 },
			{ 1, 0, 4, 10 }, { 1, 0, 17 }, { 1, 0, 18 }, { 1, 0, 5 } };

	private static byte[] ruleStates = new byte[rules.length];
	private static byte[] keyStates = new byte[20];
	private static byte[] keyPending = new byte[20];
	private static long[] keyTimes = new long[20];

	public static void updateKey(int keyCode, boolean pressed) {
		// Codes not listed stay at -1 and are ignored for both press and release.
		int idx = -1;

		switch (keyCode) {
		case -1:
			idx = 0;
			break;
		case -2:
			idx = 3;
			break;
		case -3:
			idx = 1;
			break;
		case -4:
			idx = 2;
			break;
		case -5:
			idx = 4;
			break;
		case -7:
			idx = 17;
			break;
		case -6:
			idx = 18;
			break;
		case Canvas.KEY_POUND:
			idx = 15;
			break;
		case Canvas.KEY_STAR:
			idx = 16;
			break;
		case Canvas.KEY_NUM0:
			idx = 5;
			break;
		case Canvas.KEY_NUM1:
			idx = 6;
			break;
		case Canvas.KEY_NUM2:
			idx = 7;
			break;
		case Canvas.KEY_NUM3:
			idx = 8;
			break;
		case Canvas.KEY_NUM4:
			idx = 9;
			break;
		case Canvas.KEY_NUM5:
			idx = 10;
			break;
		case Canvas.KEY_NUM6:
			idx = 11;
			break;
		case Canvas.KEY_NUM7:
			idx = 12;
			break;
		case Canvas.KEY_NUM8:
			idx = 13;
			break;
		case Canvas.KEY_NUM9:
			idx = 14;
		}

		if (pressed) {
			// Presses are dropped while a TaskThread is registered in Camera.taskThread.
			if ((idx < 0) || (Camera.taskThread != null))
				return;

			if (HG.splashState > 0) {
				HG.splashEndTime = 0L;
				HG.splashState = 0;
				return;
			}

			long now;
			// keyTimes advances only on a single press, so presses at 1000 ms and 1200 ms give 200
			// <= 250 and state 3, timed from the first press.
			if ((now = System.currentTimeMillis()) - keyTimes[idx] <= 250L) {
				keyStates[idx] = 3;
			} else {
				keyStates[idx] = 2;
				keyTimes[idx] = now;
			}

			keyPending[idx] = 0;
		} else if (idx >= 0) {
			keyPending[idx] = 1;
		}
	}

	public static void resetKeys() {
		for (int i = 0; i < 20; i++) {
			keyStates[i] = 1;
			keyPending[i] = 0;
		}
	}

	public static boolean isRuleActive(int idx) {
		boolean isActive = false;

		if (idx >= 0) {
			byte[] rule = rules[idx];

			// State 1 is always active, state 2 only for rules with flag 0x4 or 0x8, and state 3
			// only with flag 0x2; a negative index returns false.
			if ((!(isActive = ruleStates[idx] == 1))
					&& (ruleStates[idx] == 2)) {
				isActive = (rule[0] & 0x4) == 4 || (rule[0] & 0x8) == 8;
			}

			if ((!isActive) && (ruleStates[idx] == 3)) {
				isActive = (rule[0] & 0x2) == 2;
			}
		}

		return isActive;
	}

	static void updateStates() {
		//apply rules
		for (int i = 0; i < rules.length; i++) {
			//check rules array in search for event that matches current state
			byte[] rule = rules[i];

			boolean hitPress = false;
			boolean hitClick = false;
			boolean hitDoubleClick = false;
			boolean hitLongPress = false;
			long now = System.currentTimeMillis();

			for (int j = 2; j < rule.length; j++) {
				byte keyIdx = rule[j];
				//catch long press and keep track of long press state
				if ((rule[0] & 0x8) == 8) {
					if (now - keyTimes[rule[j]] >= 0L) {
						if ((rule[1] & 0x1) == 1)
							hitLongPress = true;
					} else if (keyStates[keyIdx] != 3) {
						rule[1] |= 1;
						hitLongPress = false;
						hitClick = false;
						hitPress = false;
						break;
					}
				}
				//check if conditions are satisfied
				if (keyStates[keyIdx] == 3) {
					hitDoubleClick = true;
					// Clearing the time makes a third quick press count as a new single press.
					keyTimes[rule[j]] = 0L;
				} else if (keyStates[keyIdx] == 2) {
					hitClick = true;
				} else if (keyStates[keyIdx] == 4) {
					hitPress = true;
				}
			}
			//update state if necessary 
			if (hitDoubleClick) {
				ruleStates[i] = 2;
				rule[1] = 0;
			} else if (hitClick) {
				ruleStates[i] = 1;
			} else if (hitPress) {
				ruleStates[i] = 3;
			} else if (hitLongPress) {
				ruleStates[i] = 1;
				rule[1] = 0;
			} else if ((rule[1] & 0x1) == 0) {
				ruleStates[i] = 0;
			}
		}

		// Runs after the rules, so a press and a release in the same frame still give one click
		// before the key returns to 1.
		for (int i = 0; i < 20; i++) {
			if ((keyStates[i] == 2) || (keyStates[i] == 3))
				keyStates[i] = 4;
			if ((keyPending[i] == 1) || (keyPending[i] == 5)) {
				keyStates[i] = 1;
				keyPending[i] = 0;
			}
		}

		if (isRuleActive(25))
			if (HG.paused) {
				HG.resumeGame();
			} else {
				HG.instance.pauseApp();
			}
		if (ScreenStack.isPending()) {
			ScreenStack.handleInput();
			return;
		}
		if (HG.paused) {
			// While rule 10 is active, each held key is consumed and counted in Camera.pressCount;
			// at 10 the count resets, screen 28 is pushed and the pause flag flips.
			for (int i = 0; i < 20; i++)
				if (isRuleActive(10)) {
					if (keyStates[i] == 4) {
						keyStates[i] = 1;
						keyPending[i] = 0;
						Camera.pressCount += 1;
					}
					if (Camera.pressCount >= 10) {
						Camera.pressCount = 0;
						ScreenStack.pushScreen(28);
						ScreenStack.markPending();
						HG.paused = !HG.paused;
					}
				} else if (Camera.updatePending) {
					Camera.finishPress();
				}
		} else {
			if ((HG.currentScreen == 11) && (HG.settings != null)) {
				HG.settings.tick();
				return;
			}

			Camera.update();
		}
	}

	static void clearRuleStates() {
		for (int i = 0; i < ruleStates.length; i++) {
			ruleStates[i] = 0;
		}
	}

}
