/*
 * Remote launcher control that requests a shutdown or asks whether a restart is needed.
 */
package com.elsarex.launcher.utils;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface RmiLauncher extends Remote {

	String rmiShutdown() throws RemoteException;

	Boolean rmiNeedsRestart() throws RemoteException;
}
