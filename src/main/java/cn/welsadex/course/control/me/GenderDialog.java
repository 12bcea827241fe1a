/*
 * Lets the user pick a gender from two tappable rows; each row dismisses the dialog and passes 1
 * or 0 to an optional listener. The toggle buttons only mirror the preselected value, which is
 * applied once when the dialog builds its views. setSelectedGender and setListener therefore need
 * to be called before the dialog is first shown.
 */
package cn.welsadex.course.control.me;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ToggleButton;

import cn.welsadex.course.R;

public class GenderDialog extends Dialog
{
    private static final String TAG = GenderDialog.class.getSimpleName();
    
    private View manView;
    private View womanView;
    private ToggleButton manToggle;
    private ToggleButton womanToggle;
    
    private GenderListener listener;
    
    /**
     * -1 means nothing is preselected, which leaves both toggles unchecked.
     */
    private int selectedGender = -1;
    
    public GenderDialog(Context context)
    {
        super(context, R.style.Dialog_customStyle);
    }
    
    // gender 1 is male, 0 is female
    private void updateToggles(int selectedGender)
    {
        if (selectedGender == 1)
        {
            manToggle.setChecked(true);
            womanToggle.setChecked(false);
        }
        else if (selectedGender == 0)
        {
            manToggle.setChecked(false);
            womanToggle.setChecked(true);
        }
        else
        {
            manToggle.setChecked(false);
            womanToggle.setChecked(false);
        }
    }
    
    /**
     * The value is only stored; the toggles read it in onCreate, so calling this after the first
     * show does not update them.
     */
    public void setSelectedGender(int gender)
    {
        this.selectedGender = gender;
    }
    
    public void setListener(GenderListener listener)
    {
        this.listener = listener;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gender_dialog);
        manView = findViewById(R.id.gender_man);
        womanView = findViewById(R.id.gender_woman);
        manToggle = (ToggleButton) findViewById(R.id.gender_Toggle_man);
        womanToggle = (ToggleButton) findViewById(R.id.gender_Toggle_woman);
        manView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Dismisses before notifying, so the listener runs while the dialog is already
                // closing; with no listener, the tap just closes the dialog.
                dismiss();
                if (listener != null)
                {
                    listener.onGenderSelected(1);
                }
            }
        });
        womanView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
                if (listener != null)
                {
                    listener.onGenderSelected(0);
                }
            }
        });
        // Applied after the views are looked up, because updateToggles uses both toggle fields.
        updateToggles(selectedGender);
    }
    
    public interface GenderListener
    {
        public void onGenderSelected(int gender);
    }
    
}
