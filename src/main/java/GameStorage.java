/*
 * Static helpers for loading XOR-masked images, random numbers, vector angles and MM:SS time text,
 * plus persistence for two record stores. Scores live in "TrialSavedGame" as five records of two
 * shorts each, and the profile lives in "TrialSavedGame2" as one record holding a short level and
 * a UTF name. Each load or save opens its store with create set, seeds default records if it is
 * empty, reopens it, reads or writes, and closes it. The init methods rely on the store field
 * already being open. Read failures are swallowed, so the static fields keep their previous
 * values.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class GameStorage {

	private static final Random random = new Random(System.currentTimeMillis());
	private static RecordStore gameStore;
	private static RecordStore profileStore;
	public static short savedLevel = 0;
	public static String playerName = "aaaaaaaa";
	public static short[] scores = new short[5];
	public static short[] playerIds = new short[5];

	public static final Image loadImage(String path) {

		// Images are shipped with a ".dan" extension and every byte XORed with 1.
		String encrypted = new StringBuffer().append(path.substring(0, (path.length() - 4))).append(".dan").toString();
		byte[] data =  new byte[45000];
		int size = 45000;

		try {

			InputStream is = encrypted.getClass().getResourceAsStream(encrypted);
			DataInputStream dis = new DataInputStream(is);

			// One read may return only part of the file: gather every chunk.
			ByteArrayOutputStream whole = new ByteArrayOutputStream();
			int n;
			while ((n = dis.read(data)) > 0) {
				whole.write(data, 0, n);
			}
			// data starts as a 45000-byte scratch buffer for each read; here it is replaced by an
			// array exactly the size of the file.
			data = whole.toByteArray();
			size = data.length;
			is.close();

			for (int i = 0; i < size; i++) {
				data[i] ^= 0x1;
			}

		} catch (IOException e) {
			e.printStackTrace();
		}

		return Image.createImage(data, 0, size);
	}

	public static final int randomInt(int range) {
		// nextInt % range lies in (-range, range), so the result is 0..range-1; for example -7 % 5
		// is -2, giving 2. A range of 0 throws ArithmeticException.
		return Math.abs(random.nextInt() % range);
	}

    public static final int angleBetween(Vec2 a, Vec2 b) {

        return angle(a.x - b.x, a.y - b.y);

    }

    public static final int angle(int x, int y) {

        // The vector is normalised first, so only its direction affects the result.
        int length = Fixed.sqrt(Fixed.mul(x, x) + Fixed.mul(y, y));

        x = Fixed.div(x, length);
        y = Fixed.div(y, length);

        // acos of the negated unit y gives 0..π, since multiplying by -4096 flips the sign. When x
        // is negative the angle is mirrored to 2π minus it, which covers the full turn.
        int result = Fixed.acos(Fixed.mul(y, (-4096)));

        if (Fixed.mul(x, (-4096)) > 0) {
            result = (2 * Fixed.PI) - result;
        }

        return result;

    }

	public static final void formatTime(int ticks, char[] buffer) {

		// ticks are tenths of a second; output is "MM:SS".
		int totalSeconds = (ticks / 10);
		// Example: 754 ticks is 75 seconds, written as 01:15; buffer must hold at least five
		// chars.
		int seconds = totalSeconds % 60;
		int minutes = totalSeconds / 60;
		// 48 is the code of '0', so each digit is added to it.
		buffer[0] = (char) (48 + (minutes / 10));
		buffer[1] = (char) (48 + (minutes % 10));
		buffer[2] = ':';
		buffer[3] = (char) (48 + (seconds / 10));
		buffer[4] = (char) (48 + (seconds % 10));

	}

	public static final void initScoreRecords() {

    	ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(outputStream);
    	byte[] data;

    	try {

    		try {
				out.writeShort(0);
	    		out.writeShort(0);

	    		data = outputStream.toByteArray();
	            out.close();
    		} catch (IOException e) {
    			throw new RecordStoreException();
    		}

    		for (int i = 0; i < 5; i++) {
    			// Adds five identical zero records. In a new store they take IDs 1 to 5, which
    			// loadScores and saveScores address as i + 1.
    			gameStore.addRecord(data, 0, data.length);
    		}

    	} catch (RecordStoreException e) {

    		// Closes and nulls the shared store on failure; both callers close and reopen it after
    		// this call either way.
    		closeGameStore();

    	}

	}

	public static final void loadScores() {

		try {

			gameStore = RecordStore.openRecordStore("TrialSavedGame", true);

			// Seeding, closing and reopening guarantees the store holds five records before they
			// are read.
			if (gameStore.getNumRecords() == 0) {
				initScoreRecords();
				closeGameStore();
				gameStore = RecordStore.openRecordStore("TrialSavedGame", true);
			}

			byte[] data;

			for (int i = 0; i < 5; i++) {

				data = gameStore.getRecord(i + 1);

				// A record that fails to parse leaves that slot's score and id unchanged.
				if (data != null) {

					try {

						ByteArrayInputStream inputStream = new ByteArrayInputStream(data);
						DataInputStream in = new DataInputStream(inputStream);

						scores[i] = in.readShort();
						playerIds[i] = in.readShort();

						in.close();

					} catch (IOException e) {
					}

				}

			}

			closeGameStore();

		} catch (RecordStoreException e) {
		}

	}

	public static final void closeGameStore() {

		if (gameStore != null) {

			try {
				gameStore.closeRecordStore();
			} catch (RecordStoreException e) {
			}

			gameStore = null;

		}

	}

	public static final void saveScores() {

		try {

			gameStore = RecordStore.openRecordStore("TrialSavedGame", true);

			try {

				if (gameStore.getNumRecords() == 0) {
					initScoreRecords();
					closeGameStore();
					gameStore = RecordStore.openRecordStore("TrialSavedGame", true);
				}

				try {

					byte[] data;
					ByteArrayOutputStream outputStream;
	                DataOutputStream out;
	                
					for (int i = 0; i < 5; i++) {

						outputStream = new ByteArrayOutputStream();
				        out = new DataOutputStream(outputStream);

						out.writeShort(scores[i]);
						out.writeShort(playerIds[i]);

						data = outputStream.toByteArray();
			            out.close();

						// Overwrites records 1..5 in place, so the five seeded records must
						// already exist.
						gameStore.setRecord(i + 1, data, 0, data.length);

					}


				} catch (IOException e) {
					throw new RecordStoreException();
				}

				closeGameStore();

			} catch (RecordStoreException e) {
			}

		} catch (RecordStoreException e) {
		}

	}

	public static final void initProfileRecord() {

		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(outputStream);
    	byte[] data;

		try {

			try {
				out.writeShort(0);
				// The default profile is level 0 and the name "AAAAAA".
				out.writeUTF("AAAAAA");

				data = outputStream.toByteArray();
			    out.close();

			} catch (IOException e) {
				throw new RecordStoreException();
			}

			profileStore.addRecord(data, 0, data.length);

		} catch (RecordStoreException e) {

			closeProfileStore();

		}

	}

	public static final boolean hasSavedGame() {

		try {

			// Opening with create set makes the store if it is absent, so the result only tells
			// whether it holds records.
			gameStore = RecordStore.openRecordStore("TrialSavedGame", true);

			if (gameStore.getNumRecords() != 0) {
				closeGameStore();
				return true;
			}

		} catch (RecordStoreException e) {
			closeGameStore();
			return false;
		}

		closeGameStore();

		return false;

	}

	public static final void loadProfile() {

		try {

			profileStore = RecordStore.openRecordStore("TrialSavedGame2", true);

			if (profileStore.getNumRecords() == 0) {
				initProfileRecord();
				closeProfileStore();
				profileStore = RecordStore.openRecordStore("TrialSavedGame2", true);
			}

			byte[] data;
			data = profileStore.getRecord(1);

			if (data != null) {

				try {

					ByteArrayInputStream inputStream = new ByteArrayInputStream(data);
					DataInputStream in = new DataInputStream(inputStream);

					savedLevel = in.readShort();
					// readUTF expects the length-prefixed form written by writeUTF in saveProfile
					// and initProfileRecord.
					playerName = in.readUTF();

					in.close();

				} catch (IOException e) {
				}

			}

			closeProfileStore();

		} catch (RecordStoreException e) {
		}

	}

	public static final void closeProfileStore() {

		if (profileStore != null) {

			try {
				profileStore.closeRecordStore();
			} catch (RecordStoreException e) {
			}

			profileStore = null;

		}

	}

	public static final void saveProfile() {

		try {

			profileStore = RecordStore.openRecordStore("TrialSavedGame2", true);

			try {

				if (profileStore.getNumRecords() == 0) {
					initProfileRecord();
					closeProfileStore();
					profileStore = RecordStore.openRecordStore("TrialSavedGame2", true);
				}

				try {

					byte[] data;
					ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			        DataOutputStream out = new DataOutputStream(outputStream);

			        out.writeShort(savedLevel);
					out.writeUTF(playerName);

					data = outputStream.toByteArray();
				    out.close();

					profileStore.setRecord(1, data, 0, data.length);

				} catch (IOException e) {
					throw new RecordStoreException();
				}

				closeProfileStore();

			} catch (RecordStoreException e) {
			}

		} catch (RecordStoreException e) {
		}

	}

}
