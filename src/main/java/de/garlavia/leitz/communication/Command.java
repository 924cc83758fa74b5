/*
 * Builds a lamp command string from a CommandType format and target values, encodes it as one byte
 * per character, and writes it to the lamp's GATT write characteristic on a background AsyncTask.
 * Before a new write starts, every task in the shared static TASKS list is cancelled unless its
 * command is one of the two auto-brightness types. A failed write then waits for the type's sleep
 * time before the task ends. Write results are only logged.
 */
package de.garlavia.leitz.communication;

import android.bluetooth.BluetoothGattCharacteristic;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class Command {

    /**
     * Only the auto-brightness formats use targetLux; the other formats read only warm and cold.
     */
    private int targetLux;
    private int targetWarm;
    private int targetCold;
    private CommandType command;
    private Lamp lamp;
    private static final String LOGTAG = Command.class.getSimpleName();

    /**
     * Suitable for DATA and FLUSH, whose formats have no placeholders; String.format simply
     * ignores the unused zero arguments.
     */
    public Command(Lamp lamp, CommandType command) {
        this(lamp, command, 0, 0, 0);
    }

    /**
     * Lux is left at 0, which matters only if the type is an auto-brightness command.
     */
    public Command(Lamp lamp, CommandType command, int targetWarm, int targetCold) {
        this(lamp, command, 0,  targetWarm, targetCold);
    }

    public Command(Lamp lamp, CommandType command, int targetLux, int targetWarm, int targetCold) {

        this.targetLux = targetLux;
        this.targetWarm = targetWarm;
        this.targetCold = targetCold;
        this.command = command;
        this.lamp = lamp;
    }

    /**
     * Called on the main thread from onPostExecute, and only when a task was not cancelled.
     */
    interface WriteResult {
        public void onCompletion(boolean result);
    }

    /**
     * Only the first of the data arguments is written.
     */
    class AsyncWrite extends AsyncTask<byte[], Boolean, Boolean> {

        private CommandType     command;
        private WriteResult     handler;
        private long            sleepTime;

        public AsyncWrite(CommandType command, long sleepTime, WriteResult completion) {
            this.command = command;
            this.sleepTime = sleepTime;
            handler = completion;
        }

        @Override
        protected Boolean doInBackground(byte[]... data) {

            if( isCancelled() ) {
                return false;
            }

            //write data
            boolean hasWritten = writeBytes(data[0]);

            // After a failed write the task waits sleepTime milliseconds before finishing; a
            // successful write returns at once.
            if( !hasWritten )
            {
                sleep(sleepTime);
            }

            return hasWritten;
        }

        @Override
        protected void onPreExecute() {
            // Registers the task on the calling thread before background work starts, so a later
            // command can cancel it even while it is still queued.
            TASKS.add(this);
            Log.v("AsyncWrite", "TASKS add: " + TASKS.size());
        }

        @Override
        protected void onPostExecute(Boolean result) {
            TASKS.remove(this);
            Log.v("AsyncWrite", "TASKS remove: " + TASKS.size());
            // The handler is notified only on normal completion; cancelled tasks end through
            // onCancelled and report nothing.
            handler.onCompletion(result);
        }

        @Override
        protected void onCancelled(Boolean result) {
            // Removal here keeps TASKS from holding cancelled tasks.
            TASKS.remove(this);
            Log.v("AsyncWrite", "TASKS cancel: " + TASKS.size());
        }

        public CommandType getCommand() {
            return command;
        }

        private boolean writeBytes(byte[] data) {

            if( isCancelled() ) {
                return false;
            }

            // BluetoothGatt.writeCharacteristic returns whether the write was started, so true
            // does not mean the lamp has received the data.
            BluetoothGattCharacteristic writeCharacteristic = lamp.getWriteCharacteristic();
            writeCharacteristic.setValue(data);
            return lamp.getGatt().writeCharacteristic(writeCharacteristic);
        }

        private void sleep(long sleepTime) {

            if( isCancelled() ) {
                return;
            }

            try {
                Thread.sleep(sleepTime);
            } catch( Exception e ) {

                // cancel(true) interrupts the sleep and lands here, and a cancelled task returns
                // quietly without a stack trace.
                if( isCancelled() ) {
                    return;
                }

                e.printStackTrace();
            }
        }
    }

    /**
     * Holds every task between onPreExecute and its removal in onPostExecute or onCancelled,
     * shared by all Command instances.
     */
    static List<AsyncWrite> TASKS = Collections.synchronizedList(new ArrayList<AsyncWrite>());

    /**
     * Cancels, with interruption, each registered task whose command is not ENABLE_AUTOBRIGHTNESS
     * or DISABLE_AUTOBRIGHTNESS, whether it is waiting or already running.
     */
    static void cancelAllButRunning() {
        for( AsyncWrite task : TASKS ) {
            if( task.getCommand() != CommandType.ENABLE_AUTOBRIGHTNESS && task.getCommand() != CommandType.DISABLE_AUTOBRIGHTNESS ) {
                task.cancel(true);
            }
        }
    }

    /**
     * Compares the command type and the three targets but not the lamp, so the same command aimed
     * at two lamps counts as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Command command1 = (Command) o;

        if (targetCold != command1.targetCold) return false;
        if (targetWarm != command1.targetWarm) return false;
        if (targetLux != command1.targetLux) return false;
        if (command != command1.command) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = targetCold;
        result = 31 * result + targetWarm;
        result = 31 * result + targetLux;
        result = 31 * result + command.hashCode();
        return result;
    }

    /**
     * Each char is cast to its low 8 bits; the formatted commands are ASCII, so BRIGHTNESS with
     * warm 50 and cold 50 becomes "10000050050e0000000e", 20 bytes.
     */
    public byte[] stringToBytesASCII(String str) {
        byte[] bytes = new byte[str.length()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) str.charAt(i);
        }
        return bytes;
    }

    public synchronized void execute() {

        String commandStr;

        // Auto-brightness formats take lux first, so lux 500, warm 75 and cold 75 give "2050007507
        // 5e0000000e" without the space, again 20 characters.
        if (command == CommandType.ENABLE_AUTOBRIGHTNESS || command == CommandType.DISABLE_AUTOBRIGHTNESS) {
            commandStr = String.format(command.toString(), targetLux, targetWarm, targetCold);
        } else {
            // The remaining formats take warm then cold as three-digit zero-padded fields.
            commandStr = String.format(command.toString(), targetWarm, targetCold);
        }

        executeWrite(stringToBytesASCII(commandStr));
    }

    private void executeWrite(byte[] commandData) {

        Log.v(LOGTAG, "Command " + new String(commandData));

        writeCommand(commandData, command, command.getSleepTime(), result -> {

            if (result) {
                Log.v(LOGTAG, "Characteristic written to lamp. : " + new String(commandData));
            } else {
                Log.v(LOGTAG, "Characteristic NOT written to lamp! : " + new String(commandData));
            }
        });
    }

    private void writeCommand(byte[] commandData, CommandType command, long sleepTime, WriteResult completion) {

        // Cancelling happens before the new task is created, so the new task is never cancelled by
        // its own call.
        cancelAllButRunning();

        AsyncWrite task = new AsyncWrite(command, sleepTime, completion);
        task.execute(commandData);
    }
}
