/*
 * Queries an NTP server over UDP port 123 with one 48-byte packet and records the server's receive
 * timestamp and a round-trip figure. Timestamps are converted between Java milliseconds and NTP's
 * 32.32 fixed-point seconds counted from 1900. getNtpTime and getRoundTripTime hold reply values
 * only after requestTime has returned true.
 */
package app.ui;

import android.os.SystemClock;
import android.util.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class SntpClient {

    public boolean requestTime(String ntpHost, int timeout) {
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
            // The timeout bounds receive(), so a silent server ends in the catch and the method
            // returns false.
            socket.setSoTimeout(timeout);
            InetAddress address = InetAddress.getByName(ntpHost);
            byte[] buffer = new byte[48];
            DatagramPacket request = new DatagramPacket(buffer, buffer.length, address, 123);
            // leap indicator 0, version 3, mode 3 (client)
            buffer[0] = 0x1b;
            long requestTime = System.currentTimeMillis();
            // Elapsed realtime is monotonic, so wall-clock changes during the exchange do not skew
            // the measured duration.
            long requestTicks = SystemClock.elapsedRealtime();
            // Offset 40 is the request's transmit timestamp field.
            writeTimestamp(buffer, 40, requestTime);
            socket.send(request);
            // The request buffer is reused, so the reply overwrites the bytes that were sent.
            DatagramPacket response = new DatagramPacket(buffer, buffer.length);
            socket.receive(response);
            long responseTicks = SystemClock.elapsedRealtime();
            readTimestamp(buffer, 24);
            // Bytes 32 and 40 of the reply hold the server's receive and transmit timestamps.
            long receiveTime = readTimestamp(buffer, 32);
            long transmitTime = readTimestamp(buffer, 40);
            this.ntpTime = receiveTime;
            // The time the server held the request does not count.
            this.roundTripTime = responseTicks - requestTicks - (transmitTime - receiveTime);
            return true;
        } catch (Exception e) {
            Log.e("ANT:SntpClient", "request time failed: " + e);
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
        return false;
    }

    public final long readTimestamp(byte[] buffer, int index) {
        long seconds = readUnsignedInt(buffer, index);
        long fraction = readUnsignedInt(buffer, index + 4);
        // Subtracts the 2208988800 seconds between 1900 and 1970 and scales the fraction by
        // 1000/2^32; e.g. a fraction of 0x80000000 adds 500 ms.
        return ((seconds - 2208988800L) * 1000) + ((fraction * 1000) / 0x100000000L);
    }

    public final long readUnsignedInt(byte[] buffer, int index) {
        int b0 = buffer[index];
        int b1 = buffer[index + 1];
        int b2 = buffer[index + 2];
        int b3 = buffer[index + 3];
        // Maps each signed byte to 0 to 255, e.g. (byte)0xF0 is -16 and becomes 112 + 128 = 240,
        // so the result is an unsigned 32-bit value held in a long.
        b0 = ((b0 & 0x80) == 0x80) ? (b0 & 0x7F) + 0x80 : b0;
        b1 = ((b1 & 0x80) == 0x80) ? (b1 & 0x7F) + 0x80 : b1;
        b2 = ((b2 & 0x80) == 0x80) ? (b2 & 0x7F) + 0x80 : b2;
        b3 = ((b3 & 0x80) == 0x80) ? (b3 & 0x7F) + 0x80 : b3;
        return ((long) b0 << 24) + ((long) b1 << 16) + ((long) b2 << 8) + (long) b3;
    }

    public final void writeTimestamp(byte[] buffer, int index, long timestamp) {
        long seconds = timestamp / 1000;
        // Splits the time into whole seconds and leftover milliseconds, then shifts the seconds to
        // the 1900 epoch.
        long milliseconds = timestamp - seconds * 1000;
        seconds += 2208988800L;

        buffer[index++] = (byte) (seconds >> 24);
        buffer[index++] = (byte) (seconds >> 16);
        buffer[index++] = (byte) (seconds >> 8);
        buffer[index++] = (byte) (seconds >> 0);

        // Milliseconds become a 32-bit binary fraction, e.g. 500 ms gives 0x80000000, and only its
        // top three bytes are written.
        long fraction = milliseconds * 0x100000000L / 1000;
        buffer[index++] = (byte) (fraction >> 24);
        buffer[index++] = (byte) (fraction >> 16);
        buffer[index++] = (byte) (fraction >> 8);
        // The lowest byte is random instead of being taken from the fraction.
        buffer[index++] = (byte) (Math.random() * 255.0);
    }

    /**
     * Returns the time computed from the NTP transaction.
     *
     * @return time value computed from NTP server response.
     */
    public long getNtpTime() {
        return ntpTime;
    }

    public long ntpTime;

    /**
     * Milliseconds the last successful request spent on the network.
     */
    public long getRoundTripTime() {
        return roundTripTime;
    }

    public long roundTripTime;
}
