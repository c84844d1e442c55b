-- Tables that the collection commands and the platform's stand-in read and write (PostgreSQL).
-- Current rows carry fhasta = '2999-12-31 00:00:00' (ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP).
-- Loading it again drops and recreates every table.

DROP TABLE IF EXISTS tcuenta, testatuscuenta, tcategoriastasascuenta, tcarteragestioncobranzas, 
tcuentaprestamo, tcuotascuenta, tcuentaspersona, tmovimientos, tdestinosnotificacion, 
tcobranzasnotificaciones, tcobranzasrangosnotificacion, tcondicionesoperativas, tsucursales, 
toficinas, tpersonadirecciones, tpersona, tproductos, tgruposproducto, tusuarios, 
tusuarioscompania, trelacionesproducto, tpersonatelefonos, tpersonavinculaciones;

CREATE TABLE tcuenta (
  ccuenta VARCHAR(60) NOT NULL,
  fhasta TIMESTAMP NOT NULL,
  cpersona_compania NUMERIC(10) NOT NULL,
  csubsistema VARCHAR(60),
  cgrupoproducto VARCHAR(60),
  cproducto VARCHAR(60),
  csucursal INTEGER,
  coficina INTEGER,
  cestatuscuenta VARCHAR(60),
  ccondicionoperativa VARCHAR(60),
  cpersona_cliente NUMERIC(10),
  cusuario_oficialcuenta VARCHAR(60),
  nombrecuenta VARCHAR(60),
  PRIMARY KEY (ccuenta, fhasta, cpersona_compania)
);

CREATE TABLE testatuscuenta (
  cidioma VARCHAR(60) NOT NULL,
  csubsistema VARCHAR(60) NOT NULL,
  cestatuscuenta VARCHAR(60) NOT NULL,
  fhasta TIMESTAMP NOT NULL,
  descripcion VARCHAR(60),
  PRIMARY KEY (cidioma, csubsistema, cestatuscuenta, fhasta)
);

CREATE TABLE tcategoriastasascuenta (
  ccuenta VARCHAR(60) NOT NULL,
  fhasta TIMESTAMP NOT NULL,
  cpersona_compania NUMERIC(10) NOT NULL,
  tasa NUMERIC(19,2),
  PRIMARY KEY (ccuenta, fhasta, cpersona_compania)
);

CREATE TABLE tcarteragestioncobranzas (
  fcorte DATE NOT NULL,
  ccuenta VARCHAR(60) NOT NULL,
  cpersona_compania NUMERIC(10) NOT NULL,
  fcontable DATE,
  csubsistema VARCHAR(60),
  csucursal INTEGER,
  coficina INTEGER,
  cgrupoproducto VARCHAR(60),
  cproducto VARCHAR(60),
  cestatuscuenta VARCHAR(60),
  ccondicionoperativa VARCHAR(60),
  cpersona NUMERIC(10),
  nombrelegal VARCHAR(60),
  ctipoidentificacion VARCHAR(60),
  cuotasvencidas INTEGER,
  diasvencido INTEGER,
  capitalvencido NUMERIC(19,2),
  montooriginal NUMERIC(19,2),
  cuotasporvencer INTEGER,
  fapertura DATE,
  fdesembolso DATE,
  fvencimiento DATE,
  plazo INTEGER,
  tasainteres NUMERIC(19,2),
  fproximopago DATE,
  fultimopago DATE,
  cusuario_oficialcuenta VARCHAR(60),
  valorintereses NUMERIC(19,2),
  valorinteresmora NUMERIC(19,2),
  otrosvalores NUMERIC(19,2),
  fvigencia DATE,
  cgestorcobranzas VARCHAR(60),
  cerrado VARCHAR(60),
  montorecaudado NUMERIC(19,2),
  fcierre DATE,
  PRIMARY KEY (fcorte, ccuenta, cpersona_compania)
);

CREATE TABLE tcuentaprestamo (
  ccuenta VARCHAR(60) NOT NULL,
  fhasta TIMESTAMP NOT NULL,
  cpersona_compania NUMERIC(10) NOT NULL,
  montoprestamo NUMERIC(19,2),
  fapertura DATE,
  fdesembolso DATE,
  fvencimiento DATE,
  plazo INTEGER,
  PRIMARY KEY (ccuenta, fhasta, cpersona_compania)
);

CREATE TABLE tcuotascuenta (
  cpersona_compania NUMERIC(10) NOT NULL,
  ccuenta VARCHAR(60) NOT NULL,
  subcuenta INTEGER NOT NULL,
  fhasta TIMESTAMP NOT NULL,
  fvencimiento DATE,
  fpago DATE,
  capital NUMERIC(19,2),
  interes NUMERIC(19,2),
  mora NUMERIC(19,2),
  comisiones NUMERIC(19,2),
  cxc NUMERIC(19,2),
  seguros NUMERIC(19,2),
  impuestos NUMERIC(19,2),
  cargos NUMERIC(19,2),
  acciones NUMERIC(19,2),
  PRIMARY KEY (cpersona_compania, ccuenta, subcuenta, fhasta)
);

CREATE TABLE tcuentaspersona (
  cpersona NUMERIC(10) NOT NULL,
  ccuenta VARCHAR(60) NOT NULL,
  fhasta TIMESTAMP NOT NULL,
  cpersona_compania NUMERIC(10) NOT NULL,
  crelacionproducto VARCHAR(60),
  PRIMARY KEY (cpersona, ccuenta, fhasta, cpersona_compania)
);

CREATE TABLE tmovimientos (
  numeromensaje VARCHAR(60) NOT NULL,
  secuencia INTEGER NOT NULL,
  ccuenta VARCHAR(60),
  fcontable DATE,
  modo VARCHAR(60),
  reverso INTEGER,
  categoria VARCHAR(60),
  cgrupobalance VARCHAR(60),
  debitocredito VARCHAR(60),
  valormonedacuenta NUMERIC(19,2),
  PRIMARY KEY (numeromensaje, secuencia)
);

CREATE TABLE tdestinosnotificacion (
  cpersona_compania NUMERIC(10) NOT NULL,
  csubsistema VARCHAR(60) NOT NULL,
  cgrupoproducto VARCHAR(60) NOT NULL,
  cproducto VARCHAR(60) NOT NULL,
  secuencia_rango INTEGER NOT NULL,
  secuencia INTEGER NOT NULL,
  crelacionproducto VARCHAR(60),
  ctipovinculacion VARCHAR(60),
  cmedionotificacion VARCHAR(60),
  ccobranzanotificacion INTEGER,
  PRIMARY KEY (cpersona_compania, csubsistema, cgrupoproducto, cproducto, secuencia_rango, secuencia)
);

CREATE TABLE tcobranzasnotificaciones (
  cidioma VARCHAR(60) NOT NULL,
  ccobranzanotificacion INTEGER NOT NULL,
  fhasta TIMESTAMP NOT NULL,
  descripcion VARCHAR(60),
  texto TEXT,
  PRIMARY KEY (cidioma, ccobranzanotificacion, fhasta)
);

CREATE TABLE tcobranzasrangosnotificacion (
  cpersona_compania NUMERIC(10) NOT NULL,
  csubsistema VARCHAR(60) NOT NULL,
  cgrupoproducto VARCHAR(60) NOT NULL,
  cproducto VARCHAR(60) NOT NULL,
  secuencia INTEGER NOT NULL,
  fhasta TIMESTAMP NOT NULL,
  numerocuotasvencidasdesde INTEGER,
  numerocuotasvencidashasta INTEGER,
  numerodiasretrasodesde INTEGER,
  numerodiasretrasohasta INTEGER,
  montovencidodesde NUMERIC(19,2),
  montovencidohasta NUMERIC(19,2),
  notificaroficialcuenta VARCHAR(60),
  crol_notificacion INTEGER,
  PRIMARY KEY (cpersona_compania, csubsistema, cgrupoproducto, cproducto, secuencia, fhasta)
);

CREATE TABLE tcondicionesoperativas (
  cidioma VARCHAR(60) NOT NULL,
  ccondicionoperativa VARCHAR(60) NOT NULL,
  fhasta TIMESTAMP NOT NULL,
  descripcion VARCHAR(60),
  PRIMARY KEY (cidioma, ccondicionoperativa, fhasta)
);

CREATE TABLE tsucursales (
  csucursal INTEGER NOT NULL,
  cpersona_compania NUMERIC(10) NOT NULL,
  fhasta TIMESTAMP NOT NULL,
  nombre VARCHAR(60),
  PRIMARY KEY (csucursal, cpersona_compania, fhasta)
);

CREATE TABLE toficinas (
  coficina INTEGER NOT NULL,
  cpersona_compania NUMERIC(10) NOT NULL,
  fhasta TIMESTAMP NOT NULL,
  nombre VARCHAR(60),
  PRIMARY KEY (coficina, cpersona_compania, fhasta)
);

CREATE TABLE tpersonadirecciones (
  cpersona NUMERIC(10) NOT NULL,
  secuencia INTEGER NOT NULL,
  fhasta TIMESTAMP NOT NULL,
  ctipodireccion VARCHAR(60),
  direccion VARCHAR(60),
  direccionprincipal VARCHAR(60),
  PRIMARY KEY (cpersona, secuencia, fhasta)
);

CREATE TABLE tpersona (
  cpersona NUMERIC(10) NOT NULL,
  fhasta TIMESTAMP NOT NULL,
  nombrelegal VARCHAR(60),
  cidioma VARCHAR(60),
  ctipoidentificacion VARCHAR(60),
  PRIMARY KEY (cpersona, fhasta)
);

CREATE TABLE tproductos (
  cidioma VARCHAR(60) NOT NULL,
  cpersona_compania NUMERIC(10) NOT NULL,
  csubsistema VARCHAR(60) NOT NULL,
  cgrupoproducto VARCHAR(60) NOT NULL,
  cproducto VARCHAR(60) NOT NULL,
  fhasta TIMESTAMP NOT NULL,
  descripcion VARCHAR(60),
  PRIMARY KEY (cidioma, cpersona_compania, csubsistema, cgrupoproducto, cproducto, fhasta)
);

CREATE TABLE tgruposproducto (
  cidioma VARCHAR(60) NOT NULL,
  cpersona_compania NUMERIC(10) NOT NULL,
  csubsistema VARCHAR(60) NOT NULL,
  cgrupoproducto VARCHAR(60) NOT NULL,
  fhasta TIMESTAMP NOT NULL,
  descripcion VARCHAR(60),
  PRIMARY KEY (cidioma, cpersona_compania, csubsistema, cgrupoproducto, fhasta)
);

CREATE TABLE tusuarios (
  cusuario VARCHAR(60) NOT NULL,
  fhasta TIMESTAMP NOT NULL,
  cpersona NUMERIC(10),
  PRIMARY KEY (cusuario, fhasta)
);

CREATE TABLE tusuarioscompania (
  cusuario VARCHAR(60) NOT NULL,
  cpersona_compania NUMERIC(10) NOT NULL,
  fhasta TIMESTAMP NOT NULL,
  crol INTEGER,
  csucursal INTEGER,
  coficina INTEGER,
  PRIMARY KEY (cusuario, cpersona_compania, fhasta)
);

CREATE TABLE trelacionesproducto (
  cidioma VARCHAR(60) NOT NULL,
  crelacionproducto VARCHAR(60) NOT NULL,
  fhasta TIMESTAMP NOT NULL,
  descripcion VARCHAR(60),
  PRIMARY KEY (cidioma, crelacionproducto, fhasta)
);

CREATE TABLE tpersonatelefonos (
  cpersona NUMERIC(10) NOT NULL,
  secuencia INTEGER NOT NULL,
  fhasta TIMESTAMP NOT NULL,
  ctipotelefono VARCHAR(60),
  numerotelefono VARCHAR(60),
  PRIMARY KEY (cpersona, secuencia, fhasta)
);

CREATE TABLE tpersonavinculaciones (
  cpersona NUMERIC(10) NOT NULL,
  cpersona_vinculada NUMERIC(10) NOT NULL,
  fhasta TIMESTAMP NOT NULL,
  ctipovinculacion VARCHAR(60),
  PRIMARY KEY (cpersona, cpersona_vinculada, fhasta)
);
