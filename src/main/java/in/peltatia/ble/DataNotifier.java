/*
 * Carries one data-characteristic reply so SocketDevice.handlePacket decodes it on the socket's
 * main-looper handler.
 */
package in.peltatia.ble;

final class DataNotifier implements Runnable {
    final SocketDevice socket;
    final byte[] data;

    DataNotifier(SocketDevice device, byte[] data) {
        this.socket = device;
        this.data = data;
    }

    @Override
    public final void run() {
        this.socket.handlePacket(this.data);
    }
}
