package com.dalrevan.GirlsCard13Lite;

import app.engine.Canvas;

final class CardSlot {

	static Canvas canvas;
	static AssetBank resources;
	int x, y, bonus, timer, state, flags, value;
	CardData2 decoder;
	/**
	 * speaker must be 0..2 and characterId at least 2. variant wraps around the number of
	 * labels.
	 */
	final void drawLabel(int speaker, int reaction, TextPanel panel, int characterId, int variant, int autoHideTicks) {

		int[] iconOffsetsX  = {1, 1, 1};
		int[] iconOffsetsY  = {2, 2, 2};
		int[] textFlags = {0x10, 0x10, 0x40};
		int flag = textFlags[speaker];

		// Build a 1-line buffer.
		StringBuffer[] sb = new StringBuffer[1];
		String[] zs = new String[1];
		sb[0] = new StringBuffer(32);

		int labelSet = CardDefs.labelSets[characterId - 2];
		String[] source = CardDefs.labels[labelSet][reaction];
		int validIdx = variant % source.length;

		// text width rounded down to a multiple of 24
		int txtW = canvas.stringWidth(CardDefs.labels[labelSet][reaction][validIdx]) / 24 * 24;
		int xPos;
		int yPos;
		switch (speaker) {
			case 0:
				xPos  = x + 30;
				yPos  = 0;
				break;

			case 1:
				// Shift binds looser than minus, so this is (screenWidth - txtW) / 2 + 130.
				xPos  = (Canvas.screenWidth - txtW >> 1) + 130;
				yPos  = 10;
				break;

			default:
				xPos  = Canvas.screenWidth - txtW - 40;
				yPos  = 140;
		}

		int iconOffsetX = iconOffsetsX[speaker];
		int iconOffsetY = iconOffsetsY[speaker];
		sb[0].delete(0, sb[0].length());
		sb[0].append(CardDefs.labels[labelSet][reaction][validIdx]);
		zs[0] = new String(sb[0].toString());

		panel.show(zs, xPos, yPos, Canvas.rgb(0, 0, 0), Canvas.rgb(255, 255, 255), flag | 14, iconOffsetX, iconOffsetY, autoHideTicks);
	}

	// Clears the state (timer becomes -1) and reloads the decoder's ids
	final void resetState() {
		if (state != 0) { state = 0; }
		timer = -1;
		CardData2 cd = decoder;
		// The id changes, so the next decodeStep on this decoder resets it. score is always 0
		// here.
		cd.scriptSet = value + 10;
		cd.script = state;
	}

	final boolean update() {

		if ((flags & 0x40) != 0) return false;
		if (timer > 0) { timer--; }
		else if (timer == 0) { resetState(); }

		if ((flags & 4) != 0) {
			if ((flags & 0x20) != 0) {
				CardHelper.drawScore(x + 68, y + 90, bonus, 5, canvas, resources);
			} else {
				CardHelper.drawScore(x + 68, y + 90, bonus, 5, canvas, resources);
			}
		}
		return true;
	}

	// Places the four slots on screen starting from the cursor's slot, sets their flags and resets the timers
	static void initSlots(CardSlot[] slots, int[] opponentIds) {
		int[] offX = new int[4];
		int[] offY = new int[4];
		offX[0] = 5;
		offX[1] = 55 + Canvas.screenWidth - 250;
		offX[2] = Canvas.screenWidth - 50;
		offX[3] = 59;
		offY[0] = 2;
		offY[1] = 5;
		offY[2] = Canvas.screenHeight - 150;
		offY[3] = Canvas.screenHeight - 160;
		int cur = BoardTile.cursor;
		for (int i = 0; i < 4; i++) {
			// Visits each of the four slots once, starting at the cursor's slot. cursor must not
			// be negative, and opponentIds needs entries 0..2.
			int t = cur % 4;
			if (t == 3) slots[t].value = 1;
			else        slots[t].value = opponentIds[t];
			slots[t].x = offX[t];
			slots[t].y = offY[t];
			slots[t].flags = 1;
			// A timer of 0 makes the first update call resetState.
			slots[t].timer = 0;
			cur++;
		}
	}
}
