/*
 * Binds notes into a RecyclerView of cards, each showing the note's formatted date and content.
 * Each NoteViewHolder remembers the Note it currently displays. Both the content text and the
 * delete button forward clicks, with the clicked view and that Note, to the one listener
 * registered through setOnItemClickListener, so the listener can tell them apart only by the view
 * it receives.
 */
package com.Cyritix.Area.nzx.adapter;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.Cyritix.Area.nzx.NoteActivity;
import com.Cyritix.Area.nzx.R;
import com.Cyritix.Area.nzx.domain.Note;
import com.Cyritix.Area.nzx.util.Util;

import java.util.ArrayList;
import java.util.List;

public class NoteAdapter extends RecyclerView.Adapter<NoteAdapter.NoteViewHolder> {
	
	/**
	 * This empty list is replaced by the constructor's argument, and setData swaps the reference
	 * again; neither makes a copy.
	 */
	List<Note> notes = new ArrayList<>();
	private OnItemClickListener mOnItemClickListener;
	NoteActivity context;
	
	public NoteAdapter(List<Note> notes, NoteActivity activity){
		this.context = activity;
		this.notes = notes;
	}
	
	public void setData(List<Note> data){
		this.notes = data;
		notifyDataSetChanged();
	}
	
	public void setOnItemClickListener(OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }
	
	@Override
	public int getItemCount() {
		return notes.size();
	}

	@Override
	public NoteViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Passing the parent with attachToRoot false applies the RecyclerView's layout params
        // without adding the view, which RecyclerView does itself.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.note_item, viewGroup, false);
        return new NoteViewHolder(v);
	}

	@Override
	public void onBindViewHolder(NoteViewHolder noteViewHolder, int i) {
		noteViewHolder.mDate.setText(Util.dateFormater.format(notes.get(i).noteDate));
		noteViewHolder.mContent.setText(notes.get(i).content);
		// Storing the note in the holder lets the click listeners, created once per holder, report
		// whichever note the holder shows after recycling.
		noteViewHolder.note = notes.get(i);
	}
	
	public class NoteViewHolder extends RecyclerView.ViewHolder {
	    protected CardView cv;
	    protected TextView mDate;
	    protected TextView mContent;
	    protected ImageButton mButton;
	    protected Note note;
	    
	    NoteViewHolder(View itemView) {
	        super(itemView);
	        cv = (CardView)itemView.findViewById(R.id.note_item);
	        mDate = (TextView)itemView.findViewById(R.id.note_item_date);
	        mContent = (TextView)itemView.findViewById(R.id.note_item_content);
	        mButton = (ImageButton)itemView.findViewById(R.id.note_item_btn_delete);
	        
	        mContent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Clicks that arrive before a listener is set are ignored.
					if (mOnItemClickListener != null) {
						mOnItemClickListener.onItemClick(view, note);
                    }
				}
	        });
	        
	        mButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Same callback as the content click; the listener sees the button as the view
					// argument.
					if (mOnItemClickListener != null) {
						mOnItemClickListener.onItemClick(view, note);
                    }
				}
	        });
	    }
	}

	/**
	 * Callback that receives both content clicks and delete-button clicks, along with the note
	 * bound to the row.
	 */
	public interface OnItemClickListener {
	    void onItemClick(View view, Note note);
	}
}
