/*
 * Lazily creates one shared ThreadMgr, which declares OpenThread, a thread that runs its held
 * Runnable once and then clears it.
 */
package com.ts.ysdw;

public class ThreadMgr {
    static ThreadMgr _instance = null;

    public static ThreadMgr Instance() {
        if (_instance == null) {
            _instance = new ThreadMgr();
        }
        return _instance;
    }

    class OpenThread extends Thread {
        Runnable m_curRunable = null;

        int setRunable(Runnable run) {
            return -1;
        }

        void startThread() {
            start();
        }

        /**
         * Interrupts only while a Runnable is held and no interrupt is pending; returns true in
         * every case.
         */
        boolean stopThread() {
            if (this.m_curRunable != null && !isInterrupted()) {
                interrupt();
            }
            return true;
        }

        @Override
        public void run() {
            this.m_curRunable.run();
            this.m_curRunable = null;
        }
    }
}
