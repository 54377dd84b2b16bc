package com.cyrolor.stub.speech2;

interface SpeechService {
	String getName();
}
