/*
 * Shows a single module whose identifier comes from the "module" extra that the menu screens set,
 * handing it to switchModule.
 */
package rensavio.Menus.metro;

import android.os.Bundle;

import rensavio.R;
import rensavio.TapActivity;
import rensavio.TapModules;

public class ModuleActivity extends TapActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_module);

		Bundle b = getIntent().getExtras();
		// The extras must be present; a launch without them makes getExtras return null and this
		// line throw.
		String module = b.getString("module");
		super.switchModule(TapModules.get().moduleByIdentifier(module), false);
	}
}
