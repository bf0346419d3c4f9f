/*
 * Shows a non-cancelable dialog where a NumberPicker chooses sleep-timer minutes from a fixed
 * list, and reports the result to the client set through setmClient. The picker's index selects a
 * label in valoresSleep, which is parsed into minutes. Accept stays disabled until the picker
 * moves off index 0. setmClient must be called before any button is pressed, because both click
 * handlers call mClient directly.
 */
package es.syritia.radiomarca.sleep;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.NumberPicker.OnValueChangeListener;

import es.syritia.radiomarca.R;

/**
 * DialogFragment utilizado para señalar los minutos que se quieren dormir
 */
public class SleepDialogFragment extends DialogFragment implements
		OnValueChangeListener {

	private NumberPicker minutosSleep;

	/**
	 * Picker indexes 0 to 5 map to these labels; for example, index 3 shows "45" and is parsed as
	 * 45 minutes.
	 */
	private static final String[] valoresSleep = { "0", "15", "30", "45", "60", "90" };

	private ISleepDialogFragment mClient;
	private int mPickerValue = 0;
	private AlertDialog dialog;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View v = inflater.inflate(R.layout.sleep_dialog, null);

		minutosSleep = (NumberPicker) v.findViewById(R.id.minutosSleep);
		minutosSleep.setDisplayedValues(valoresSleep);
		// The maximum index is length minus 1, which is 5, and the minimum stays at 0, so each
		// label has exactly one index.
		minutosSleep.setMaxValue(valoresSleep.length - 1);
		minutosSleep.setOnValueChangedListener(this);

		// Builder del DialogFragment
		builder.setTitle(R.string.sleep_dialog_text)
				.setView(v)
				.setPositiveButton(R.string.aceptar,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id)
							{
								// Parses the label at the current index rather than the index
								// itself, so index 4 gives 60.
								mPickerValue = Integer
										.parseInt(valoresSleep[minutosSleep.getValue()]);
								// Zero turns the timer off instead of starting it.
								if (mPickerValue != 0)
									mClient.sleepActivado(mPickerValue);
								else {
									mClient.sleepDesactivado();
									dialog.dismiss();
								}
							}
						})
				.setNegativeButton(R.string.cancelar,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id)
							{
								mClient.sleepDesactivado();
							}
						});
		dialog = builder.create();
		dialog.setCancelable(false);
		// The dialog is shown here so that its buttons exist for the getButton call below.
		dialog.show();
		// Accept starts disabled because the picker opens on "0".
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);

		return dialog;
	}

	public void setmPickerValue(int mPickerValue)
	{
		this.mPickerValue = mPickerValue;
	}

	public void setmClient(ISleepDialogFragment mClient)
	{
		this.mClient = mClient;
	}

	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal)
	{
		// Index 0 shows "0", so accept is enabled only for a nonzero duration.
		if(newVal>0)
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
		else
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);

	}
}
