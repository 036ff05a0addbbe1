// Stand-in for the host persistence framework's error (see InMemoryPersistence).
package com.adventnet.persistence;

public class DataAccessException extends Exception {

	private static final long serialVersionUID = 1L;

	public DataAccessException(String message) {
		super(message);
	}
}
