/*
 * Persists game progress in a single MIDP record store through a lazily created singleton. Its
 * constructor opens the store; if the store has no records it adds six in a fixed order, otherwise
 * it reads back the name, star and high-score records. Record 1 holds three UTF names, record 2
 * three star ints, records 3 to 5 one character each (slot index plus 3), and record 6 five score
 * and name pairs. Every public write method opens the store on demand through getStore, rewrites
 * one whole record from the in-memory arrays, then closes the store, so no handle stays open
 * between calls.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class SaveManager {
    /**
     * Created on the first getInstance call; the constructor does all record store setup.
     */
    private static SaveManager instance = null;


    /**
     * Store name; openStore rejects null or names shorter than two characters.
     */
    private String rmsName = "";

    /**
     * Open handle, or null while closed; closeStore resets it so the next getStore reopens.
     */
    private RecordStore store = null;

    /**
     * Three save slot names mirrored from record 1, set by initStorage.
     */
    private String[] names = null;

    /**
     * Three per-slot star values mirrored from record 2; setStars caps each at 4.
     */
    private int[] stars = null;

    /**
     * Five high scores, paired by index with playerNames and mirrored in record 6.
     */
    public int[] scores = new int[5];
    /**
     * Defaults written into record 6 when the store is first created.
     */
    public String[] playerNames = {"未战", "未战", "未战", "未战", "未战"};

    /**
     * chapter is the slot index, 0 to 4. A slot is replaced only by a strictly higher score, yet
     * record 6 is rewritten on every call. Returns false either way.
     */
    public final boolean saveHighScore(int chapter, int playerScore, String playerName) {
        // The strict comparison means a tie keeps the earlier holder's name.
        if (playerScore > scores[chapter]) {
            scores[chapter] = playerScore;
            playerNames[chapter] = playerName;
        }

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream output = new DataOutputStream(byteArrayOutputStream);
        try {
            int i;
            // Each entry is an int then a UTF string; with the five default two-character CJK
            // names each entry takes 4 + 2 + 6 = 12 bytes, so the record is 60 bytes.
            for (i = 0; i < this.scores.length; i++) {
                output.writeInt(this.scores[i]);
                output.writeUTF(this.playerNames[i]);
            }
            output.flush();
            byte[] data = byteArrayOutputStream.toByteArray();

            // setRecord replaces the whole record, so all five entries are rewritten, not only the
            // changed slot.
            getStore().setRecord(6, data, 0, data.length);
        } catch (Exception e) {
            Log.error("saveRms", e);
        }
        // Closed even after a failure, since the catch above only logs.
        closeStore();
        return false;
    }

    private SaveManager() {
        this.rmsName = "adkjfaluewoiouop_mmsl";
        // Opens the store, fills or reads it, and closes it before the constructor returns.
        initStorage();
    }


    private void openStore() {
        // Checked before the open test, so a bad name fails even when a handle already exists.
        if (this.rmsName == null || this.rmsName.length() < 2) {
            throw new IllegalArgumentException("Rms 库名未设置 或者 库名长度 <2");
        }
        try {
            // Already open: reuse the handle instead of opening a second one.
            if (this.store != null) {
                return;
            }
            // Passing true creates the store when it does not exist yet.
            this.store = RecordStore.openRecordStore(this.rmsName, true);
        } catch (RecordStoreNotOpenException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }


    private void closeStore() {
        if (this.store != null) {
            try {
                this.store.closeRecordStore();
            } catch (RecordStoreNotOpenException e) {
                e.printStackTrace();
            } catch (RecordStoreException e) {
                e.printStackTrace();
            }

            // Cleared even when closing threw, so the next getStore opens afresh.
            this.store = null;
        }
    }


    private RecordStore getStore() {
        // Opens lazily; returns null if openStore failed.
        if (this.store == null) {
            openStore();
        }
        return this.store;
    }


    /**
     * Fills player from record index + 3, so index 0 to 2 maps to records 3 to 5; fields are read
     * in exactly the order saveGame writes them.
     */
    public final void loadGame(Player2 player, int index) {
        // openStore returns early if already open, so the getStore call below reuses this handle.
        openStore();
        try {
            byte[] data = getStore().getRecord(index + 3);

            // Placeholder records are one byte (from initStorage, or saveGame with a null player),
            // so this check leaves player unchanged for an empty slot.
            if (data.length >= 2) {
                ByteArrayInputStream inputStream = new ByteArrayInputStream(data);
                DataInputStream dataInputStream = new DataInputStream(inputStream);
                player.setExp(dataInputStream.readInt());
                player.setRage(dataInputStream.readInt());
                player.setMana(dataInputStream.readInt());
                player.setGold(dataInputStream.readInt());
                player.setPoints(dataInputStream.readInt());
                player.life = dataInputStream.readInt();
                player.weaponId = dataInputStream.readInt();
                player.armorId = dataInputStream.readInt();
                player.setLevel(dataInputStream.readInt());
                int i;
                // Exactly four stat ints are read, so the record round-trips only while getStats()
                // has four entries.
                player.setStats(new int[]{dataInputStream.readInt(), dataInputStream.readInt(), dataInputStream.readInt(), dataInputStream.readInt()});
                // pairCount rows of two ints each; a count of 0 yields an empty inventory.
                int pairCount = dataInputStream.readInt();
                player.setInventory(new int[pairCount][2]);
                for (i = 0; i < pairCount; i++) {
                    player.getInventory()[i][0] = dataInputStream.readInt();
                    player.getInventory()[i][1] = dataInputStream.readInt();
                }

                // Writes into the array returned by getSkillLevels, which must already hold at
                // least three entries.
                for (i = 0; i < 3; i++) {
                    player.getSkillLevels()[i] = dataInputStream.readInt();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        closeStore();
    }


    /**
     * Caps progress at 4 (7 becomes 4, smaller values pass unchanged), stores it for slot, and
     * rewrites record 2 with all three values.
     */
    public final void setStars(int progress, int slot) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream output = new DataOutputStream(byteArrayOutputStream);
        try {
            if (progress >= 4) progress = 4;
            this.stars[slot] = progress;
            int i;
            for (i = 0; i < this.stars.length; i++) {
                output.writeInt(this.stars[i]);
            }
            output.flush();
            byte[] data = byteArrayOutputStream.toByteArray();
            getStore().setRecord(2, data, 0, data.length);
        } catch (Exception e) {
            Log.error("saveRms", e);
        }
        closeStore();
    }

    private void initStorage() {
        openStore();
        try {
            // A new store hands out record IDs from 1 upward, so the six adds below must stay in
            // this order to match the fixed IDs used elsewhere.
            if (getStore().getNumRecords() == 0) {
                this.names = new String[]{"", "", ""};
                this.stars = new int[3];

                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                DataOutputStream output = new DataOutputStream(byteArrayOutputStream);
                int i;
                for (i = 0; i < this.names.length; i++) {
                    output.writeUTF(this.names[i]);
                }
                byte[] data = byteArrayOutputStream.toByteArray();
                getStore().addRecord(data, 0, data.length);

                ByteArrayOutputStream byteArrayOutputStream2 = new ByteArrayOutputStream();
                DataOutputStream output2 = new DataOutputStream(byteArrayOutputStream2);
                for (i = 0; i < this.stars.length; i++) {
                    output2.writeInt(this.stars[i]);
                }
                byte[] data2 = byteArrayOutputStream2.toByteArray();
                getStore().addRecord(data2, 0, data2.length);

                // Records 3 to 5 start as one-byte placeholders that loadGame skips.
                byte[] c = new byte[1];
                getStore().addRecord(c, 0, c.length); // 第1个角色信息
                byte[] c1 = new byte[1];
                getStore().addRecord(c1, 0, c1.length); // 第2个角色信息
                byte[] c2 = new byte[1];
                getStore().addRecord(c2, 0, c2.length);// 第3个角色信息

                ByteArrayOutputStream byteArrayOutputStream3 = new ByteArrayOutputStream();
                DataOutputStream output3 = new DataOutputStream(byteArrayOutputStream3);
                for (i = 0; i < this.scores.length; i++) {
                    output3.writeInt(this.scores[i]);
                    output3.writeUTF(this.playerNames[i]);
                }
                byte[] data3 = byteArrayOutputStream3.toByteArray();
                getStore().addRecord(data3, 0, data3.length);
            } else {
                // Records 3 to 5 are not read here; loadGame reads them on demand.
                byte[] data = getStore().getRecord(1);
                ByteArrayInputStream inputStream = new ByteArrayInputStream(data);
                DataInputStream dataInputStream = new DataInputStream(inputStream);
                this.names = new String[3];
                int i;
                for (i = 0; i < 3; i++) {
                    this.names[i] = dataInputStream.readUTF();
                }

                byte[] data2 = getStore().getRecord(2);
                ByteArrayInputStream inputStream2 = new ByteArrayInputStream(data2);
                DataInputStream dataInputStream2 = new DataInputStream(inputStream2);
                this.stars = new int[3];
                for (i = 0; i < 3; i++) {
                    this.stars[i] = dataInputStream2.readInt();
                }

                // Reads the same int and UTF pairs that saveHighScore writes.
                byte[] data3 = getStore().getRecord(6);
                ByteArrayInputStream inputStream3 = new ByteArrayInputStream(data3);
                DataInputStream dataInputStream3 = new DataInputStream(inputStream3);
                for (i = 0; i < this.scores.length; i++) {
                    this.scores[i] = dataInputStream3.readInt();
                    this.playerNames[i] = dataInputStream3.readUTF();
                }
            }
        } catch (RecordStoreNotOpenException e) {
            e.printStackTrace();
        } catch (InvalidRecordIDException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on success and after every caught exception alike.
            closeStore();
        }
    }


    /**
     * Serializes player into record index + 3 as consecutive ints: nine fields, the stats, an
     * inventory pair count with its pairs, then three skill levels. With four stats and no
     * inventory that is 9 + 4 + 1 + 3 = 17 ints, or 68 bytes.
     */
    public final void saveGame(Player2 player, int index) {
        try {
            if (player != null) {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
                dataOutputStream.writeInt(player.getExp());
                dataOutputStream.writeInt(player.getRage());
                dataOutputStream.writeInt(player.getMana());
                dataOutputStream.writeInt(player.getGold());
                dataOutputStream.writeInt(player.getPoints());
                dataOutputStream.writeInt(player.getLife());
                dataOutputStream.writeInt(player.getWeaponId());
                dataOutputStream.writeInt(player.getArmorId());
                dataOutputStream.writeInt(player.getLevel());

                int i;
                for (i = 0; i < player.getStats().length; i++) {
                    dataOutputStream.writeInt(player.getStats()[i]);
                }

                // A null inventory is stored as count 0, which loadGame turns into an empty array.
                if (player.getInventory() != null) {
                    dataOutputStream.writeInt(player.getInventory().length);
                    for (i = 0; i < player.getInventory().length; i++) {
                        dataOutputStream.writeInt(player.getInventory()[i][0]);
                        dataOutputStream.writeInt(player.getInventory()[i][1]);
                    }
                } else {
                    dataOutputStream.writeInt(0);
                }

                for (i = 0; i < 3; i++) {
                    dataOutputStream.writeInt(player.getSkillLevels()[i]);
                }

                dataOutputStream.flush();
                byte[] data = byteArrayOutputStream.toByteArray();
                getStore().setRecord(index + 3, data, 0, data.length);
            } else {
                // A null player leaves a one-byte record, which loadGame's length check treats as
                // empty.
                byte[] c = {1};
                getStore().setRecord(index + 3, c, 0, c.length);
            }
        } catch (Exception e) {
            Log.error("saveRms", e);
        } finally {
            closeStore();
        }
    }


    /**
     * Lazy singleton; the first call runs the constructor and so touches storage.
     */
    public static SaveManager getInstance() {
        if (instance == null) {
            instance = new SaveManager();
        }
        return instance;
    }


    /**
     * Returns the field itself, so caller changes alter the cached names without saving them.
     */
    public final String[] getNames() {
        return this.names;
    }


    /**
     * Renames slot index and rewrites record 1 with all three names. It then resets that slot's
     * stars to 0 through setStars, which reopens the store because closeStore cleared the handle.
     */
    public final void setName(String name, int index) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream output = new DataOutputStream(byteArrayOutputStream);
        try {
            this.names[index] = name;
            int i;
            for (i = 0; i < this.names.length; i++) {
                output.writeUTF(this.names[i]);
            }
            output.flush();
            byte[] data = byteArrayOutputStream.toByteArray();

            getStore().setRecord(1, data, 0, data.length);
        } catch (Exception e) {
            Log.error("saveRms", e);
        }
        closeStore();
        setStars(0, index);
    }

    /**
     * Returns the field itself; setStars updates this same array.
     */
    public final int[] getStars() {
        return this.stars;
    }
}
