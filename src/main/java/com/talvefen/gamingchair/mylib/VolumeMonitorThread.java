/*
 * Turns microphone input into short 7-byte frames for the shared service object. The run loop
 * starts the AudioRecord, reads blocks of PCM bytes and reduces each block to a decibel-style
 * level: ten times log10 of the mean squared byte value. Levels of 34 or more go to
 * feedbackVolumeMax, which picks a tier by level and builds one random three-byte payload. The
 * loop is controlled by the shared Globals.isrecoding flag, so that flag must already be true when
 * the thread starts, or run exits after starting the recorder. Frames are sent through
 * Globals.baseService only while BaseService.bluetooth_connect is true.
 */
package com.talvefen.gamingchair.mylib;

import android.media.AudioRecord;

import com.talvefen.gamingchair.service.BaseService;
import com.talvefen.gamingchair.utils.Globals;

import java.util.Random;

/**
 * Runs the read, measure and send loop on its own thread, so the blocking AudioRecord.read calls
 * stay off the caller's thread.
 */
public class VolumeMonitorThread extends Thread {
    /**
     * Audio source supplied by the caller; run calls startRecording on it itself, then reads from
     * it until the shared flag clears or a read returns no data.
     */
    private AudioRecord recorder;
    /**
     * Used as both the scratch array length and the maximum byte count per read, so it must not be
     * negative, or allocating the array in run throws NegativeArraySizeException.
     */
    private int bufferSize;

    /**
     * Only stores the two arguments; nothing is started or allocated until the thread's run method
     * executes.
     */
    public VolumeMonitorThread(AudioRecord recorder, int bufferSize) {
        this.recorder = recorder;
        this.bufferSize = bufferSize;
    }

    /**
     * Allocates one reusable byte buffer, starts the recorder and then handles one block per
     * iteration: read, sum squares, compute the level, and possibly send feedback.
     */
    @Override
    public void run() {
        // 读取音频PCM数
        byte[] buffer = new byte[bufferSize];
        // 开始录音
        recorder.startRecording();

        // Checked once per block, so clearing Globals.isrecoding stops the loop only after the
        // current read returns.
        while (Globals.isrecoding){
            //r是实际读取的数据长度，一般而言r会小于buffersize
            int r = recorder.read(buffer, 0, bufferSize);
            // 取不超过r的最大2的幂作为bdata的长度
            int bnSize = floorPowerOfTwo(r);
            // Holds the largest power-of-two prefix of the block just read; for r = 1000 this
            // copies the first 512 bytes.
            byte[] bdata = new byte[bnSize];
            System.arraycopy(buffer, 0, bdata, 0, bnSize);
            //将buffer内容取出，进行平方和运算
            int v = 1;
            // Each of the r bytes read is squared as a signed value, so each term is 0 to 16384. v
            // starts at 1, so the sum is never 0.
            for (int i = 0; i < r; i++) {
                v +=buffer[i] *buffer[i];
            }
            // AudioRecord.read returns 0 or a negative error code when no data arrives; in that
            // case the summing loop above does nothing, and this break ends run before the
            // division below could divide by zero.
            if (r <= 0){
                break;
            }
            // v/r is integer division, so the mean is truncated before the logarithm. For example,
            // r = 2 and v = 5001 give 2500, log10 ≈ 3.398 and a level of about 33.98, which is
            // below 34. A mean of 2512 gives about 34.0003.
            double DB = 10 * Math.log10(v/r);
            // Prints every computed level to standard output, one line per block, whether or not
            // feedback is sent.
            System.out.println("1111----发送至蓝牙:volume11:"+DB);
            // Levels below 34 send nothing. Only 34 and above reach feedbackVolumeMax, so the
            // method's final else branch covers 34 up to 34.4.
            if (DB >= 34){
                feedbackVolumeMax(DB);
            }
        }
    }


    /**
     * Doubles power until it exceeds r, then steps back one doubling. For r = 1000 the sequence
     * runs 1, 2, … 512, 1024, stops at 1024 and returns 512. For r of 0 or less the loop never
     * runs, and the result is 1 >> 1 = 0.
     */
    private int floorPowerOfTwo(int r) {
        int power = 1;
        while(power <=r){
            power= power<<1;
        }
        // Undoes the last doubling, which was the first power strictly greater than r.
        power = power >>1;
        return power;
    }
   /**
    * Chooses a multiplier from 7 down to 1 by comparing the level against thresholds in descending
    * order: 35.7, 35.5, 35.3, 35.1, 34.9, 34.6 and 34.4. The first match wins. In each tier, one
    * random payload slot gets (byte)(volume × k) and a second random slot gets (byte)(volume × k /
    * 10). The third slot stays 0. Below 34.4 a fixed payload is used.
    */
   private void feedbackVolumeMax(double volume) {
        // Multiplier 7. For example, 35.8 × 7 = 250.6 truncates to 250, and the byte cast keeps
        // the low 8 bits, giving −6 (0xFA). The tenth is 25.06, which becomes 25. A level of 40
        // gives 280, which wraps to 24, with a tenth of 28.
        if (volume >= 35.7 ) {
            // New byte arrays start as all zeros, so whichever slot the inner switch does not
            // assign is sent as 0.
            byte[] bytes = new byte[3];
            Random random = new Random();
            // Selects which of the three payload slots carries the full scaled value; each value
            // from 0 to 2 has its own case below.
            int r = random.nextInt(3);
            switch (r) {
                case 0:
                    // A double cast to byte goes through int, so the fraction is dropped before
                    // the wrap to −128..127.
                    double volumer2 = volume*7;
                    byte a2 = (byte) volumer2;
                    // A second random 0 or 1 picks which of the two remaining slots receives the
                    // tenth value.
                    switch (new Random().nextInt(2)){
                        case 0:
                            // Computed from the unwrapped double, not from the cast byte a2, so a
                            // wrap in the full value does not change the tenth.
                            double b = volumer2/10;
                          bytes[0] = a2;
                          bytes[1] = 0;
                          bytes[2] = (byte)b;
                          break;
                        case 1:
                            double b1 = volumer2/10;
                            bytes[0] = a2;
                            bytes[1] = (byte)b1;
                            bytes[2] = 0;
                            break;
                    }
                    break;
                // Same as case 0, but the full value goes to slot 1 and the tenth goes to slot 0
                // or slot 2.
                case 1:
                    double volumer1 = volume*7;
                    byte a1 = (byte) volumer1;
                    switch (new Random().nextInt(2)){
                        case 0:
                            double ba = volumer1/10;
                            bytes[1] = a1;
                            bytes[0] = 0;
                            bytes[2] = (byte)ba;
                            break;
                        case 1:
                            double b1a = volumer1/10;
                            bytes[1] = a1;
                            bytes[0] = (byte)b1a;
                            bytes[2] = 0;
                            break;
                    }
                    break;
                // Same again, with the full value in slot 2 and the tenth in slot 0 or slot 1.
                case 2:
                    double volumer3 = volume*7;
                    byte a3 = (byte) volumer3;
                    switch (new Random().nextInt(2)){
                        case 0:
                            double b = volumer3/10;
                            bytes[2] = a3;
                            bytes[0] = 0;
                            bytes[1] = (byte)b;
                            break;
                        case 1:
                            double b1 = volumer3/10;
                            bytes[2] = a3;
                            bytes[0] = (byte)b1;
                            bytes[1] = 0;
                            break;
                    }
                    break;
            }
            // Four constant leading bytes followed by the three payload slots in index order,
            // seven bytes in all. The same layout is used in every tier and in the fallback.
            byte[] frame = {0x10, 0x00, 0x01, 0x00,bytes[0],bytes[1],bytes[2]};
            // When the flag is false the frame is built and dropped; nothing is queued for later.
            if (BaseService.bluetooth_connect){
                Globals.baseService.sendRXCharacteristic(frame);
            }
        }else if (volume >= 35.5){
            byte[] bytes = new byte[3];
            Random random = new Random();
            int r = random.nextInt(3);
            switch (r) {
                case 0:
                    double volumer2 = volume*6;
                    byte a2 = (byte) volumer2;
                    switch (new Random().nextInt(2)){
                        case 0:
                            double b = volumer2/10;
                            bytes[0] = a2;
                            bytes[1] = 0;
                            bytes[2] = (byte)b;
                            break;
                        case 1:
                            double b1 = volumer2/10;
                            bytes[0] = a2;
                            bytes[1] = (byte)b1;
                            bytes[2] = 0;
                            break;
                    }
                    break;
                case 1:
                    double volumer1 = volume*6;
                    byte a1 = (byte) volumer1;
                    switch (new Random().nextInt(2)){
                        case 0:
                            double ba = volumer1/10;
                            bytes[1] = a1;
                            bytes[0] = 0;
                            bytes[2] = (byte)ba;
                            break;
                        case 1:
                            double b1a = volumer1/10;
                            bytes[1] = a1;
                            bytes[0] = (byte)b1a;
                            bytes[2] = 0;
                            break;
                    }
                    break;
                case 2:
                    double volumer3 = volume*6;
                    byte a3 = (byte) volumer3;
                    switch (new Random().nextInt(2)){
                        case 0:
                            double b = volumer3/10;
                            bytes[2] = a3;
                            bytes[0] = 0;
                            bytes[1] = (byte)b;
                            break;
                        case 1:
                            double b1 = volumer3/10;
                            bytes[2] = a3;
                            bytes[0] = (byte)b1;
                            bytes[1] = 0;
                            break;
                    }
                    break;
            }
            // Same seven-byte layout as the top tier, carrying this tier's payload.
            byte[] frame = {0x10, 0x00, 0x01, 0x00,bytes[0],bytes[1],bytes[2]};
            if (BaseService.bluetooth_connect){
                Globals.baseService.sendRXCharacteristic(frame);
            }
        }else if (volume >= 35.3){
            byte[] bytes = new byte[3];
            Random random = new Random();
            int r = random.nextInt(3);
            switch (r) {
                case 0:
                    double volumer2 = volume*5;
                    byte a2 = (byte) volumer2;
                    switch (new Random().nextInt(2)){
                        case 0:
                            double b = volumer2/10;
                            bytes[0] = a2;
                            bytes[1] = 0;
                            bytes[2] = (byte)b;
                            break;
                        case 1:
                            double b1 = volumer2/10;
                            bytes[0] = a2;
                            bytes[1] = (byte)b1;
                            bytes[2] = 0;
                            break;
                    }
                    break;
                case 1:
                    double volumer1 = volume*5;
                    byte a1 = (byte) volumer1;
                    switch (new Random().nextInt(2)){
                        case 0:
                            double ba = volumer1/10;
                            bytes[1] = a1;
                            bytes[0] = 0;
                            bytes[2] = (byte)ba;
                            break;
                        case 1:
                            double b1a = volumer1/10;
                            bytes[1] = a1;
                            bytes[0] = (byte)b1a;
                            bytes[2] = 0;
                            break;
                    }
                    break;
                case 2:
                    double volumer3 = volume*5;
                    byte a3 = (byte) volumer3;
                    switch (new Random().nextInt(2)){
                        case 0:
                            double b = volumer3/10;
                            bytes[2] = a3;
                            bytes[0] = 0;
                            bytes[1] = (byte)b;
                            break;
                        case 1:
                            double b1 = volumer3/10;
                            bytes[2] = a3;
                            bytes[0] = (byte)b1;
                            bytes[1] = 0;
                            break;
                    }
                    break;
            }
            byte[] frame = {0x10, 0x00, 0x01, 0x00,bytes[0],bytes[1],bytes[2]};
            if (BaseService.bluetooth_connect){
                Globals.baseService.sendRXCharacteristic(frame);
            }
        }else if (volume >= 35.1){
            byte[] bytes = new byte[3];
            Random random = new Random();
            int r = random.nextInt(3);
            switch (r) {
                case 0:
                    double volumer2 = volume*4;
                    byte a2 = (byte) volumer2;
                    switch (new Random().nextInt(2)){
                        case 0:
                            double b = volumer2/10;
                            bytes[0] = a2;
                            bytes[1] = 0;
                            bytes[2] = (byte)b;
                            break;
                        case 1:
                            double b1 = volumer2/10;
                            bytes[0] = a2;
                            bytes[1] = (byte)b1;
                            bytes[2] = 0;
                            break;
                    }
                    break;
                case 1:
                    double volumer1 = volume*4;
                    byte a1 = (byte) volumer1;
                    switch (new Random().nextInt(2)){
                        case 0:
                            double ba = volumer1/10;
                            bytes[1] = a1;
                            bytes[0] = 0;
                            bytes[2] = (byte)ba;
                            break;
                        case 1:
                            double b1a = volumer1/10;
                            bytes[1] = a1;
                            bytes[0] = (byte)b1a;
                            bytes[2] = 0;
                            break;
                    }
                    break;
                case 2:
                    double volumer3 = volume*4;
                    byte a3 = (byte) volumer3;
                    switch (new Random().nextInt(2)){
                        case 0:
                            double b = volumer3/10;
                            bytes[2] = a3;
                            bytes[0] = 0;
                            bytes[1] = (byte)b;
                            break;
                        case 1:
                            double b1 = volumer3/10;
                            bytes[2] = a3;
                            bytes[0] = (byte)b1;
                            bytes[1] = 0;
                            break;
                    }
                    break;
            }
            byte[] frame = {0x10, 0x00, 0x01, 0x00,bytes[0],bytes[1],bytes[2]};
            if (BaseService.bluetooth_connect){
                Globals.baseService.sendRXCharacteristic(frame);
            }
        }else if (volume >= 34.9){
            byte[] bytes = new byte[3];
            Random random = new Random();
            int r = random.nextInt(3);
            switch (r) {
                case 0:
                    double volumer2 = volume*3;
                    byte a2 = (byte) volumer2;
                    switch (new Random().nextInt(2)){
                        case 0:
                            double b = volumer2/10;
                            bytes[0] = a2;
                            bytes[1] = 0;
                            bytes[2] = (byte)b;
                            break;
                        case 1:
                            double b1 = volumer2/10;
                            bytes[0] = a2;
                            bytes[1] = (byte)b1;
                            bytes[2] = 0;
                            break;
                    }
                    break;
                case 1:
                    double volumer1 = volume*3;
                    byte a1 = (byte) volumer1;
                    switch (new Random().nextInt(2)){
                        case 0:
                            double ba = volumer1/10;
                            bytes[1] = a1;
                            bytes[0] = 0;
                            bytes[2] = (byte)ba;
                            break;
                        case 1:
                            double b1a = volumer1/10;
                            bytes[1] = a1;
                            bytes[0] = (byte)b1a;
                            bytes[2] = 0;
                            break;
                    }
                    break;
                case 2:
                    double volumer3 = volume*3;
                    byte a3 = (byte) volumer3;
                    switch (new Random().nextInt(2)){
                        case 0:
                            double b = volumer3/10;
                            bytes[2] = a3;
                            bytes[0] = 0;
                            bytes[1] = (byte)b;
                            break;
                        case 1:
                            double b1 = volumer3/10;
                            bytes[2] = a3;
                            bytes[0] = (byte)b1;
                            bytes[1] = 0;
                            break;
                    }
                    break;
            }
            byte[] frame = {0x10, 0x00, 0x01, 0x00,bytes[0],bytes[1],bytes[2]};
            if (BaseService.bluetooth_connect){
                Globals.baseService.sendRXCharacteristic(frame);
            }
        }else if (volume >= 34.6){
            byte[] bytes = new byte[3];
            Random random = new Random();
            int r = random.nextInt(3);
            switch (r) {
                case 0:
                    double volumer2 = volume*2;
                    byte a2 = (byte) volumer2;
                    switch (new Random().nextInt(2)){
                        case 0:
                            double b = volumer2/10;
                            bytes[0] = a2;
                            bytes[1] = 0;
                            bytes[2] = (byte)b;
                            break;
                        case 1:
                            double b1 = volumer2/10;
                            bytes[0] = a2;
                            bytes[1] = (byte)b1;
                            bytes[2] = 0;
                            break;
                    }
                    break;
                case 1:
                    double volumer1 = volume*2;
                    byte a1 = (byte) volumer1;
                    switch (new Random().nextInt(2)){
                        case 0:
                            double ba = volumer1/10;
                            bytes[1] = a1;
                            bytes[0] = 0;
                            bytes[2] = (byte)ba;
                            break;
                        case 1:
                            double b1a = volumer1/10;
                            bytes[1] = a1;
                            bytes[0] = (byte)b1a;
                            bytes[2] = 0;
                            break;
                    }
                    break;
                case 2:
                    double volumer3 = volume*2;
                    byte a3 = (byte) volumer3;
                    switch (new Random().nextInt(2)){
                        case 0:
                            double b = volumer3/10;
                            bytes[2] = a3;
                            bytes[0] = 0;
                            bytes[1] = (byte)b;
                            break;
                        case 1:
                            double b1 = volumer3/10;
                            bytes[2] = a3;
                            bytes[0] = (byte)b1;
                            bytes[1] = 0;
                            break;
                    }
                    break;
            }
            byte[] frame = {0x10, 0x00, 0x01, 0x00,bytes[0],bytes[1],bytes[2]};
            if (BaseService.bluetooth_connect){
                Globals.baseService.sendRXCharacteristic(frame);
            }
        }else if (volume >= 34.4){
            byte[] bytes = new byte[3];
            Random random = new Random();
            int r = random.nextInt(3);
            switch (r) {
                case 0:
                    double volumer2 = volume*1;
                    byte a2 = (byte) volumer2;
                    switch (new Random().nextInt(2)){
                        case 0:
                            double b = volumer2/10;
                            bytes[0] = a2;
                            bytes[1] = 0;
                            bytes[2] = (byte)b;
                            break;
                        case 1:
                            double b1 = volumer2/10;
                            bytes[0] = a2;
                            bytes[1] = (byte)b1;
                            bytes[2] = 0;
                            break;
                    }
                    break;
                case 1:
                    double volumer1 = volume*1;
                    byte a1 = (byte) volumer1;
                    switch (new Random().nextInt(2)){
                        case 0:
                            double ba = volumer1/10;
                            bytes[1] = a1;
                            bytes[0] = 0;
                            bytes[2] = (byte)ba;
                            break;
                        case 1:
                            double b1a = volumer1/10;
                            bytes[1] = a1;
                            bytes[0] = (byte)b1a;
                            bytes[2] = 0;
                            break;
                    }
                    break;
                case 2:
                    double volumer3 = volume*1;
                    byte a3 = (byte) volumer3;
                    switch (new Random().nextInt(2)){
                        case 0:
                            double b = volumer3/10;
                            bytes[2] = a3;
                            bytes[0] = 0;
                            bytes[1] = (byte)b;
                            break;
                        case 1:
                            double b1 = volumer3/10;
                            bytes[2] = a3;
                            bytes[0] = (byte)b1;
                            bytes[1] = 0;
                            break;
                    }
                    break;
            }
            // Same frame layout; in this tier only the positions of 34 and 3 differ between calls.
            byte[] frame = {0x10, 0x00, 0x01, 0x00,bytes[0],bytes[1],bytes[2]};
            if (BaseService.bluetooth_connect){
                Globals.baseService.sendRXCharacteristic(frame);
            }
        }else{
            // Sends the fixed payload 0, 10, 10 directly in the full frame, without the slot
            // selection the other tiers use.
            byte[] bytes = {0x10, 0x00, 0x01, 0x00,0,10,10};
            if (BaseService.bluetooth_connect){
                Globals.baseService.sendRXCharacteristic(bytes);
            }
        }
    }
}
