/*
 * Gathers behind one interface the socket and file operations the code needs: querying and
 * configuring TCP and UDP sockets, creating and connecting datagram sockets, filling datagram
 * packets from a byte array, and finding, listing and opening files at a byte position. Callers
 * depend only on these methods, so each implementation decides how the underlying platform calls
 * are made.
 */
package BrivaVex;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

interface NetworkSocketFactory {

	boolean isBound(DatagramSocket socket);

	void setSocketTimeout(Socket socket, int timeout) throws SocketException;

	void setSocketBufferSize(Socket socket, int size) throws SocketException;

	DatagramSocket createDatagramSocket(InetAddress address, int port, boolean reuse) throws IOException;

	void connectSocket(DatagramSocket socket, InetAddress address, int port) throws IllegalArgumentException, SecurityException;

	void setSocketReceiveBuffer(DatagramSocket socket, int size) throws SocketException;

	void setSocketSendBuffer(DatagramSocket socket, int size) throws SocketException;

	void fillPacket(DatagramPacket packet, byte[] source, int length, int validLength);

	File getDefaultFile() throws FileAccessException;

	File getFile(String name) throws FileAccessException;

	File[] listFiles();

	RandomAccessFile openFileAt(String name, long position) throws IOException;
}
