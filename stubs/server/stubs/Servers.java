/*
 * Starts the stand-ins for the game's servers (QuizWebService and ChatServer) once per JVM, for the
 * tests and the start command.
 */
package stubs;

import java.io.IOException;

public class Servers {

	static boolean iniciados;

	public static synchronized void start() {
		if (iniciados) {
			return;
		}
		try {
			QuizWebService.start();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		ChatServer.start();
		iniciados = true;
	}
}
