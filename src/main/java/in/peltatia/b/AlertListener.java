package in.peltatia.b;

public interface AlertListener {

	// Called when the dismiss button is pressed
	void onDismiss();
		
	// Called when the OK button is pressed
	void onOk();
}
