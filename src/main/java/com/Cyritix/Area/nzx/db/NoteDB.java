package com.Cyritix.Area.nzx.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.Cyritix.Area.nzx.MyApplication;
import com.Cyritix.Area.nzx.domain.Note;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NoteDB  extends MyDBSource {
	private static final String TAG = "com.Cyritix.Area.nzx.db.NoteDB";

	public NoteDB(Context context) {
		super(context);
	}

	/**
	 * Add a note for the stock in the current watch list.
	 * @param stockCode
	 * @param content
	 * @return id of the new note
	 */
	public long insertNote(String stockCode, String content) {
		// Notes are tagged with MyApplication.watchlistID, which must parse as a long. The date is
		// stored in epoch milliseconds. Returns -1 if the insert fails.
		ContentValues cv = new ContentValues();
		cv.put("stock_code", stockCode);
		cv.put("watchlist_id", Long.valueOf(MyApplication.watchlistID));
		cv.put("note_date", new Date().getTime());
		cv.put("note_content", content);
		return database.insert("note", null, cv);
	}

	/**
	 * @param id - note id
	 * @param content - new note content
	 */
	public void updateNote(Long id, String content) {
		// Only the content changes, and note_date keeps the creation time.
		String[] args = {content, "" + id};
		database.execSQL("update note set " + "note_content" + " =? where _id=?",
				args);
	}

	/**
	 * @param id - note id
	 */
	public void removeNote(Long id) {
		String[] args = {"" + id};
		database.execSQL("delete from " + "note" + " where _id = ?", args);
	}

	/** 
	 * @param stockCode
	 * @return notes of the stock, newest first
	 */
	public List<Note> getNotes(String stockCode) {
		Note note;
		List<Note> noteList = new ArrayList<Note>();
		// Filtered by stock code only, so notes from every watchlist are returned. Newest-first
		// order relies on AUTOINCREMENT ids growing with each insert.
		Cursor cursor = database.rawQuery("select _id, stock_code, note_date, note_content from " + 
				"note" + " where stock_code=? order by _id desc", new String[] {stockCode});
		while (cursor.moveToNext()){
			note = new Note();
			note.id = cursor.getLong(0);
			note.stockCode = cursor.getString(1);
			note.noteDate = new Date(cursor.getLong(2));
			note.content = cursor.getString(3);
			noteList.add(note);
		}
		return noteList;
	}

}
