package de.ixdavex.android.oeffnungszeiten.api;

import q3.b_2;

import u3.f_2;
import u3.o_2;
import u3.t_2;

/**
 * Session setup: init returns a session id, which auth then sends back with the auth value.
 */
public interface AuthService {


	@o_2("iphone5.php?typ=init")
	b_2 initSession();

	@f_2("iphone5.php?typ=auth")
	b_2 auth(@t_2("sid") String sid, @t_2("auth") String auth);

}
