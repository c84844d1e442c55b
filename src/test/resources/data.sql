-- Rows the tests share (accounting date 2026-06-30, company 1, language ES). Client 100 holds the
-- loans P001 (2 installments overdue, 61 days, capital 200) and P002 (1 installment, 15 days, 50);
-- P004 is cancelled. Person 101 is linked to 100 as guarantor and co-debtor of P001.
INSERT INTO tpersona VALUES
  (100, '2999-12-31', 'JUAN PEREZ', 'ES', 'CED'),
  (101, '2999-12-31', 'ANA GOMEZ', 'ES', 'CED'),
  (200, '2999-12-31', 'CARLOS OFICIAL', 'ES', 'CED'),
  (201, '2999-12-31', 'ROSA ROL', 'ES', 'CED');
INSERT INTO tpersonadirecciones VALUES
  (100, 1, '2999-12-31', 'CE', 'juan@cliente.test', '0'),
  (100, 2, '2999-12-31', 'DOM', 'AV. CENTRAL 1', '1'),
  (101, 1, '2999-12-31', 'CE', 'ana@cliente.test', '0'),
  (200, 1, '2999-12-31', 'CE', 'oficial@banco.test', '0'),
  (201, 1, '2999-12-31', 'CE', 'rol@banco.test', '0');
INSERT INTO tpersonatelefonos VALUES (100, 1, '2999-12-31', 'CEL', '0991111111');
INSERT INTO tpersonavinculaciones VALUES (100, 101, '2999-12-31', 'GAR');
INSERT INTO tusuarios VALUES ('OFI1', '2999-12-31', 200), ('ROL1', '2999-12-31', 201);
INSERT INTO tusuarioscompania VALUES ('ROL1', 1, '2999-12-31', 7, 1, 1);
INSERT INTO tcuenta VALUES
  ('P001', '2999-12-31', 1, '06', 'PG', 'P1', 1, 1, 'VIG', 'CBR', 100, 'OFI1', 'PRESTAMO UNO'),
  ('P002', '2999-12-31', 1, '06', 'PG', 'P1', 1, 1, 'VIG', 'CBR', 100, 'OFI1', 'PRESTAMO DOS'),
  ('P004', '2999-12-31', 1, '06', 'PG', 'P1', 1, 1, 'CAN', 'NOR', 100, 'OFI1', 'PRESTAMO CANCELADO');
INSERT INTO tcuentaspersona VALUES
  (100, 'P001', '2999-12-31', 1, 'TIT'), (101, 'P001', '2999-12-31', 1, 'COD'), (100, 'P002', '2999-12-31', 1, 'TIT');
INSERT INTO trelacionesproducto VALUES ('ES', 'TIT', '2999-12-31', 'TITULAR'), ('ES', 'COD', '2999-12-31', 'CODEUDOR');
INSERT INTO tcuentaprestamo VALUES
  ('P001', '2999-12-31', 1, 1000, '2026-01-15', '2026-01-20', '2026-11-30', 10),
  ('P002', '2999-12-31', 1, 500, '2026-02-01', '2026-02-05', '2026-12-15', 10);
INSERT INTO tcategoriastasascuenta VALUES ('P001', '2999-12-31', 1, 12.5), ('P002', '2999-12-31', 1, 15);
INSERT INTO tcuotascuenta VALUES
  (1, 'P001', 1, '2999-12-31', '2026-02-28', '2026-02-27', 100, 10, 0, 0, 0, 3, 0, 0, 0),
  (1, 'P001', 2, '2999-12-31', '2026-03-31', '2026-04-02', 100, 10, 1, 0, 0, 3, 0, 0, 0),
  (1, 'P001', 3, '2999-12-31', '2026-04-30', NULL, 100, 10, 2, 1, 0, 3, 0, 0, 0),
  (1, 'P001', 4, '2999-12-31', '2026-05-31', NULL, 100, 10, 1, 0, 0, 3, 0, 0, 0),
  (1, 'P001', 5, '2999-12-31', '2026-07-31', NULL, 100, 10, 0, 0, 0, 3, 0, 0, 0),
  (1, 'P002', 1, '2999-12-31', '2026-06-15', NULL, 50, 5, 0, 0, 0, 0, 0, 0, 0);
INSERT INTO testatuscuenta VALUES ('ES', '06', 'VIG', '2999-12-31', 'VIGENTE');
INSERT INTO tcondicionesoperativas VALUES ('ES', 'CBR', '2999-12-31', 'EN COBRANZA');
INSERT INTO tgruposproducto VALUES ('ES', 1, '06', 'PG', '2999-12-31', 'CONSUMO');
INSERT INTO tproductos VALUES ('ES', 1, '06', 'PG', 'P1', '2999-12-31', 'CONSUMO PERSONAL');
INSERT INTO tsucursales VALUES (1, 1, '2999-12-31', 'MATRIZ');
INSERT INTO toficinas VALUES (1, 1, '2999-12-31', 'CENTRO');
-- Range 1: 2 to 5 installments, 60 to 90 days or 150 to 1000 overdue; officer and role 7 are told.
INSERT INTO tcobranzasrangosnotificacion VALUES (1, '06', 'PG', 'P1', 1, '2999-12-31', 2, 5, 60, 90, 150, 1000, '1', 7);
INSERT INTO tdestinosnotificacion VALUES
  (1, '06', 'PG', 'P1', 1, 1, 'TIT', NULL, 'EML', 1),
  (1, '06', 'PG', 'P1', 1, 2, NULL, 'GAR', 'EML', 1),
  (1, '06', 'PG', 'P1', 1, 3, 'TIT', NULL, 'SMS', 1);
INSERT INTO tcobranzasnotificaciones VALUES
  ('ES', 1, '2999-12-31', 'CLIENTE', 'Estimado $P{NOMBRELEGAL}: su cuenta $P{CCUENTA} tiene $P{NUMEROCUOTASATRASADAS} cuotas vencidas por $P{MONTOATRASADO}.'),
  ('ES', 999, '2999-12-31', 'OFICIAL', 'La cuenta $P{CCUENTA} tiene $P{NUMERODIASRETRASO} dias de atraso.');
-- Movements of P001 from 2026-07-05: capital credit 100 and debit 30, interest 5, arrears 2,
-- insurance 3, a commission (ignored), a reversed one and a transfer (both left out).
INSERT INTO tmovimientos VALUES
  ('M1', 1, 'P001', '2026-07-05', 'N', 0, 'CAPPRO', '1', 'C', 100),
  ('M1', 2, 'P001', '2026-07-05', 'N', 0, 'CAPPRO', '1', 'D', 30),
  ('M1', 3, 'P001', '2026-07-05', 'N', 0, 'INTPRO', '71', 'D', 5),
  ('M1', 4, 'P001', '2026-07-05', 'N', 0, 'INTMOR', '71', 'C', 2),
  ('M1', 5, 'P001', '2026-07-05', 'N', 0, 'SEGBIE', '2', 'C', 3),
  ('M1', 6, 'P001', '2026-07-05', 'N', 0, 'COMCOB', '2', 'C', 50),
  ('M2', 1, 'P001', '2026-07-05', 'N', 1, 'CAPPRO', '1', 'C', 400),
  ('FW1', 1, 'P001', '2026-07-05', 'N', 0, 'CAPPRO', '1', 'C', 800);
