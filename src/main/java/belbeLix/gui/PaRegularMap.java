package belbeLix.gui;

import belbeLix.functions.Pu3Dmaps;
import belbeLix.functions.PuFtube;
import belbeLix.functions.PuPlanarMaps;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.GridLayout;
import java.awt.Panel;

import jv.object.PsPanel;
import jv.project.PvApplet;
import jv.project.PvDisplayIf;

/**
 * Regular maps {p,q}: the planar, 3-d and tube views of the map chosen in the Regular Map panel,
 * with the lines and labels of the Show panel.
 */
public class PaRegularMap extends PvApplet {

	/**
	 * Makes the planar map, the 3-d map, the tube and the Show panel on the display and joins them
	 * to the Regular Map panel, which it returns with the default map computed.
	 */
	static PwRMS join(PvDisplayIf disp) {
		PuPlanarMaps planar = new PuPlanarMaps();
		Pu3Dmaps threeD = new Pu3Dmaps();
		PuFtube tube = new PuFtube();
		planar.setDisplay(disp);
		threeD.setDisplay(disp);
		tube.setDisplay(disp);
		threeD.setPlanarMap(planar);
		tube.setPlanar(planar);

		PwShow show = new PwShow();
		show.setPlanarMap(planar);
		show.m_pu3Dmap = threeD;
		show.m_puFtube = tube;
		threeD.setShow(show);
		tube.setShow(show);
		planar.setShow(show);

		PwRMS rms = new PwRMS(planar, threeD, tube);
		rms.setShow(show);
		rms.defaultRM();
		show.update();
		return rms;
	}

	public void run() {
		PvDisplayIf disp = getDisplay();
		PwRMS rms = join(disp);
		PuPlanarMaps planar = rms.m_puPlanar;
		Pu3Dmaps threeD = rms.m_pu3Dmap;
		PuFtube tube = rms.m_puFtube;
		PwShow show = rms.m_pShow;

		// the views share the display: a button shows one and hides the others
		Panel views = new Panel(new GridLayout(1, 3));
		String[] names = {"Planar", "3D", "Tube"};
		for (int i = 0; i < 3; i++) {
			final int view = i;
			Button b = new Button(names[i]);
			b.addActionListener(e -> {
				planar.setVisible(false);
				threeD.setVisible(false);
				threeD.setTubeVisible(false);
				tube.setVisible(false);
				if (view == 0) planar.show();
				else if (view == 1) threeD.show();
				else tube.show();
				show.update();
			});
			views.add(b);
		}
		PsPanel panels = new PsPanel();
		panels.add(views);
		panels.add(rms.getInfoPanel());
		panels.add(show.getInfoPanel());
		setLayout(new BorderLayout());
		add(disp.getCanvas(), BorderLayout.CENTER);
		add(panels, BorderLayout.EAST);
		validate();
		startFromThread();
	}

	public static void main(String[] args) {
		PvApplet.main(new PaRegularMap(), args);
	}
}
