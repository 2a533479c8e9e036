[CDF]
Version=GC3.0

[Chip]
Name=TinyChip
Rows=15
Cols=16
NumberOfUnits=30
MaxUnit=30
NumQCUnits=0
ChipReference=

[Unit1]
Name=NONE
Direction=1
NumAtoms=4
NumCells=8
UnitNumber=1
UnitType=3
NumberBlocks=1

[Unit1_Block1]
Name=g1_at
BlockNumber=1
NumAtoms=4
NumCells=8
StartPosition=0
StopPosition=3
CellHeader=X	Y	PROBE	FEAT	QUAL	EXPOS	POS	CBASE	PBASE	TBASE	ATOM	INDEX	CODONIND	CODON	REGIONTYPE	REGION
Cell1=0	0	N	control	g1_at	0	13	A	T	A	0	0	-1	-1	99	
Cell2=1	0	N	control	g1_at	0	13	A	A	A	0	1	-1	-1	99	
Cell3=2	0	N	control	g1_at	1	13	C	G	C	1	2	-1	-1	99	
Cell4=3	0	N	control	g1_at	1	13	C	C	C	1	3	-1	-1	99	
Cell5=4	0	N	control	g1_at	2	13	G	C	G	2	4	-1	-1	99	
Cell6=5	0	N	control	g1_at	2	13	G	G	G	2	5	-1	-1	99	
Cell7=6	0	N	control	g1_at	3	13	T	A	T	3	6	-1	-1	99	
Cell8=7	0	N	control	g1_at	3	13	T	T	T	3	7	-1	-1	99	

[Unit2]
Name=NONE
Direction=1
NumAtoms=4
NumCells=8
UnitNumber=2
UnitType=3
NumberBlocks=1

[Unit2_Block1]
Name=g2_at
BlockNumber=1
NumAtoms=4
NumCells=8
StartPosition=0
StopPosition=3
CellHeader=X	Y	PROBE	FEAT	QUAL	EXPOS	POS	CBASE	PBASE	TBASE	ATOM	INDEX	CODONIND	CODON	REGIONTYPE	REGION
Cell1=8	0	N	control	g2_at	0	13	A	T	A	0	8	-1	-1	99	
Cell2=9	0	N	control	g2_at	0	13	A	A	A	0	9	-1	-1	99	
Cell3=10	0	N	control	g2_at	1	13	C	G	C	1	10	-1	-1	99	
Cell4=11	0	N	control	g2_at	1	13	C	C	C	1	11	-1	-1	99	
Cell5=12	0	N	control	g2_at	2	13	G	C	G	2	12	-1	-1	99	
Cell6=13	0	N	control	g2_at	2	13	G	G	G	2	13	-1	-1	99	
Cell7=14	0	N	control	g2_at	3	13	T	A	T	3	14	-1	-1	99	
Cell8=15	0	N	control	g2_at	3	13	T	T	T	3	15	-1	-1	99	

[Unit3]
Name=NONE
Direction=1
NumAtoms=4
NumCells=8
UnitNumber=3
UnitType=3
NumberBlocks=1

[Unit3_Block1]
Name=g3_at
BlockNumber=1
NumAtoms=4
NumCells=8
StartPosition=0
StopPosition=3
CellHeader=X	Y	PROBE	FEAT	QUAL	EXPOS	POS	CBASE	PBASE	TBASE	ATOM	INDEX	CODONIND	CODON	REGIONTYPE	REGION
Cell1=0	1	N	control	g3_at	0	13	A	T	A	0	16	-1	-1	99	
Cell2=1	1	N	control	g3_at	0	13	A	A	A	0	17	-1	-1	99	
Cell3=2	1	N	control	g3_at	1	13	C	G	C	1	18	-1	-1	99	
Cell4=3	1	N	control	g3_at	1	13	C	C	C	1	19	-1	-1	99	
Cell5=4	1	N	control	g3_at	2	13	G	C	G	2	20	-1	-1	99	
Cell6=5	1	N	control	g3_at	2	13	G	G	G	2	21	-1	-1	99	
Cell7=6	1	N	control	g3_at	3	13	T	A	T	3	22	-1	-1	99	
Cell8=7	1	N	control	g3_at	3	13	T	T	T	3	23	-1	-1	99	

[Unit4]
Name=NONE
Direction=1
NumAtoms=4
NumCells=8
UnitNumber=4
UnitType=3
NumberBlocks=1

[Unit4_Block1]
Name=g4_at
BlockNumber=1
NumAtoms=4
NumCells=8
StartPosition=0
StopPosition=3
CellHeader=X	Y	PROBE	FEAT	QUAL	EXPOS	POS	CBASE	PBASE	TBASE	ATOM	INDEX	CODONIND	CODON	REGIONTYPE	REGION
Cell1=8	1	N	control	g4_at	0	13	A	T	A	0	24	-1	-1	99	
Cell2=9	1	N	control	g4_at	0	13	A	A	A	0	25	-1	-1	99	
Cell3=10	1	N	control	g4_at	1	13	C	G	C	1	26	-1	-1	99	
Cell4=11	1	N	control	g4_at	1	13	C	C	C	1	27	-1	-1	99	
Cell5=12	1	N	control	g4_at	2	13	G	C	G	2	28	-1	-1	99	
Cell6=13	1	N	control	g4_at	2	13	G	G	G	2	29	-1	-1	99	
Cell7=14	1	N	control	g4_at	3	13	T	A	T	3	30	-1	-1	99	
Cell8=15	1	N	control	g4_at	3	13	T	T	T	3	31	-1	-1	99	

[Unit5]
Name=NONE
Direction=1
NumAtoms=4
NumCells=8
UnitNumber=5
UnitType=3
NumberBlocks=1

[Unit5_Block1]
Name=g5_at
BlockNumber=1
NumAtoms=4
NumCells=8
StartPosition=0
StopPosition=3
CellHeader=X	Y	PROBE	FEAT	QUAL	EXPOS	POS	CBASE	PBASE	TBASE	ATOM	INDEX	CODONIND	CODON	REGIONTYPE	REGION
Cell1=0	2	N	control	g5_at	0	13	A	T	A	0	32	-1	-1	99	
Cell2=1	2	N	control	g5_at	0	13	A	A	A	0	33	-1	-1	99	
Cell3=2	2	N	control	g5_at	1	13	C	G	C	1	34	-1	-1	99	
Cell4=3	2	N	control	g5_at	1	13	C	C	C	1	35	-1	-1	99	
Cell5=4	2	N	control	g5_at	2	13	G	C	G	2	36	-1	-1	99	
Cell6=5	2	N	control	g5_at	2	13	G	G	G	2	37	-1	-1	99	
Cell7=6	2	N	control	g5_at	3	13	T	A	T	3	38	-1	-1	99	
Cell8=7	2	N	control	g5_at	3	13	T	T	T	3	39	-1	-1	99	

[Unit6]
Name=NONE
Direction=1
NumAtoms=4
NumCells=8
UnitNumber=6
UnitType=3
NumberBlocks=1

[Unit6_Block1]
Name=g6_at
BlockNumber=1
NumAtoms=4
NumCells=8
StartPosition=0
StopPosition=3
CellHeader=X	Y	PROBE	FEAT	QUAL	EXPOS	POS	CBASE	PBASE	TBASE	ATOM	INDEX	CODONIND	CODON	REGIONTYPE	REGION
Cell1=8	2	N	control	g6_at	0	13	A	T	A	0	40	-1	-1	99	
Cell2=9	2	N	control	g6_at	0	13	A	A	A	0	41	-1	-1	99	
Cell3=10	2	N	control	g6_at	1	13	C	G	C	1	42	-1	-1	99	
Cell4=11	2	N	control	g6_at	1	13	C	C	C	1	43	-1	-1	99	
Cell5=12	2	N	control	g6_at	2	13	G	C	G	2	44	-1	-1	99	
Cell6=13	2	N	control	g6_at	2	13	G	G	G	2	45	-1	-1	99	
Cell7=14	2	N	control	g6_at	3	13	T	A	T	3	46	-1	-1	99	
Cell8=15	2	N	control	g6_at	3	13	T	T	T	3	47	-1	-1	99	

[Unit7]
Name=NONE
Direction=1
NumAtoms=4
NumCells=8
UnitNumber=7
UnitType=3
NumberBlocks=1

[Unit7_Block1]
Name=g7_at
BlockNumber=1
NumAtoms=4
NumCells=8
StartPosition=0
StopPosition=3
CellHeader=X	Y	PROBE	FEAT	QUAL	EXPOS	POS	CBASE	PBASE	TBASE	ATOM	INDEX	CODONIND	CODON	REGIONTYPE	REGION
Cell1=0	3	N	control	g7_at	0	13	A	T	A	0	48	-1	-1	99	
Cell2=1	3	N	control	g7_at	0	13	A	A	A	0	49	-1	-1	99	
Cell3=2	3	N	control	g7_at	1	13	C	G	C	1	50	-1	-1	99	
Cell4=3	3	N	control	g7_at	1	13	C	C	C	1	51	-1	-1	99	
Cell5=4	3	N	control	g7_at	2	13	G	C	G	2	52	-1	-1	99	
Cell6=5	3	N	control	g7_at	2	13	G	G	G	2	53	-1	-1	99	
Cell7=6	3	N	control	g7_at	3	13	T	A	T	3	54	-1	-1	99	
Cell8=7	3	N	control	g7_at	3	13	T	T	T	3	55	-1	-1	99	

[Unit8]
Name=NONE
Direction=1
NumAtoms=4
NumCells=8
UnitNumber=8
UnitType=3
NumberBlocks=1

[Unit8_Block1]
Name=g8_at
BlockNumber=1
NumAtoms=4
NumCells=8
StartPosition=0
StopPosition=3
CellHeader=X	Y	PROBE	FEAT	QUAL	EXPOS	POS	CBASE	PBASE	TBASE	ATOM	INDEX	CODONIND	CODON	REGIONTYPE	REGION
Cell1=8	3	N	control	g8_at	0	13	A	T	A	0	56	-1	-1	99	
Cell2=9	3	N	control	g8_at	0	13	A	A	A	0	57	-1	-1	99	
Cell3=10	3	N	control	g8_at	1	13	C	G	C	1	58	-1	-1	99	
Cell4=11	3	N	control	g8_at	1	13	C	C	C	1	59	-1	-1	99	
Cell5=12	3	N	control	g8_at	2	13	G	C	G	2	60	-1	-1	99	
Cell6=13	3	N	control	g8_at	2	13	G	G	G	2	61	-1	-1	99	
Cell7=14	3	N	control	g8_at	3	13	T	A	T	3	62	-1	-1	99	
Cell8=15	3	N	control	g8_at	3	13	T	T	T	3	63	-1	-1	99	

[Unit9]
Name=NONE
Direction=1
NumAtoms=4
NumCells=8
UnitNumber=9
UnitType=3
NumberBlocks=1

[Unit9_Block1]
Name=g9_at
BlockNumber=1
NumAtoms=4
NumCells=8
StartPosition=0
StopPosition=3
CellHeader=X	Y	PROBE	FEAT	QUAL	EXPOS	POS	CBASE	PBASE	TBASE	ATOM	INDEX	CODONIND	CODON	REGIONTYPE	REGION
Cell1=0	4	N	control	g9_at	0	13	A	T	A	0	64	-1	-1	99	
Cell2=1	4	N	control	g9_at	0	13	A	A	A	0	65	-1	-1	99	
Cell3=2	4	N	control	g9_at	1	13	C	G	C	1	66	-1	-1	99	
Cell4=3	4	N	control	g9_at	1	13	C	C	C	1	67	-1	-1	99	
Cell5=4	4	N	control	g9_at	2	13	G	C	G	2	68	-1	-1	99	
Cell6=5	4	N	control	g9_at	2	13	G	G	G	2	69	-1	-1	99	
Cell7=6	4	N	control	g9_at	3	13	T	A	T	3	70	-1	-1	99	
Cell8=7	4	N	control	g9_at	3	13	T	T	T	3	71	-1	-1	99	

[Unit10]
Name=NONE
Direction=1
NumAtoms=4
NumCells=8
UnitNumber=10
UnitType=3
NumberBlocks=1

[Unit10_Block1]
Name=g10_at
BlockNumber=1
NumAtoms=4
NumCells=8
StartPosition=0
StopPosition=3
CellHeader=X	Y	PROBE	FEAT	QUAL	EXPOS	POS	CBASE	PBASE	TBASE	ATOM	INDEX	CODONIND	CODON	REGIONTYPE	REGION
Cell1=8	4	N	control	g10_at	0	13	A	T	A	0	72	-1	-1	99	
Cell2=9	4	N	control	g10_at	0	13	A	A	A	0	73	-1	-1	99	
Cell3=10	4	N	control	g10_at	1	13	C	G	C	1	74	-1	-1	99	
Cell4=11	4	N	control	g10_at	1	13	C	C	C	1	75	-1	-1	99	
Cell5=12	4	N	control	g10_at	2	13	G	C	G	2	76	-1	-1	99	
Cell6=13	4	N	control	g10_at	2	13	G	G	G	2	77	-1	-1	99	
Cell7=14	4	N	control	g10_at	3	13	T	A	T	3	78	-1	-1	99	
Cell8=15	4	N	control	g10_at	3	13	T	T	T	3	79	-1	-1	99	

[Unit11]
Name=NONE
Direction=1
NumAtoms=4
NumCells=8
UnitNumber=11
UnitType=3
NumberBlocks=1

[Unit11_Block1]
Name=g11_at
BlockNumber=1
NumAtoms=4
NumCells=8
StartPosition=0
StopPosition=3
CellHeader=X	Y	PROBE	FEAT	QUAL	EXPOS	POS	CBASE	PBASE	TBASE	ATOM	INDEX	CODONIND	CODON	REGIONTYPE	REGION
Cell1=0	5	N	control	g11_at	0	13	A	T	A	0	80	-1	-1	99	
Cell2=1	5	N	control	g11_at	0	13	A	A	A	0	81	-1	-1	99	
Cell3=2	5	N	control	g11_at	1	13	C	G	C	1	82	-1	-1	99	
Cell4=3	5	N	control	g11_at	1	13	C	C	C	1	83	-1	-1	99	
Cell5=4	5	N	control	g11_at	2	13	G	C	G	2	84	-1	-1	99	
Cell6=5	5	N	control	g11_at	2	13	G	G	G	2	85	-1	-1	99	
Cell7=6	5	N	control	g11_at	3	13	T	A	T	3	86	-1	-1	99	
Cell8=7	5	N	control	g11_at	3	13	T	T	T	3	87	-1	-1	99	

[Unit12]
Name=NONE
Direction=1
NumAtoms=4
NumCells=8
UnitNumber=12
UnitType=3
NumberBlocks=1

[Unit12_Block1]
Name=g12_at
BlockNumber=1
NumAtoms=4
NumCells=8
StartPosition=0
StopPosition=3
CellHeader=X	Y	PROBE	FEAT	QUAL	EXPOS	POS	CBASE	PBASE	TBASE	ATOM	INDEX	CODONIND	CODON	REGIONTYPE	REGION
Cell1=8	5	N	control	g12_at	0	13	A	T	A	0	88	-1	-1	99	
Cell2=9	5	N	control	g12_at	0	13	A	A	A	0	89	-1	-1	99	
Cell3=10	5	N	control	g12_at	1	13	C	G	C	1	90	-1	-1	99	
Cell4=11	5	N	control	g12_at	1	13	C	C	C	1	91	-1	-1	99	
Cell5=12	5	N	control	g12_at	2	13	G	C	G	2	92	-1	-1	99	
Cell6=13	5	N	control	g12_at	2	13	G	G	G	2	93	-1	-1	99	
Cell7=14	5	N	control	g12_at	3	13	T	A	T	3	94	-1	-1	99	
Cell8=15	5	N	control	g12_at	3	13	T	T	T	3	95	-1	-1	99	

[Unit13]
Name=NONE
Direction=1
NumAtoms=4
NumCells=8
UnitNumber=13
UnitType=3
NumberBlocks=1

[Unit13_Block1]
Name=g13_at
BlockNumber=1
NumAtoms=4
NumCells=8
StartPosition=0
StopPosition=3
CellHeader=X	Y	PROBE	FEAT	QUAL	EXPOS	POS	CBASE	PBASE	TBASE	ATOM	INDEX	CODONIND	CODON	REGIONTYPE	REGION
Cell1=0	6	N	control	g13_at	0	13	A	T	A	0	96	-1	-1	99	
Cell2=1	6	N	control	g13_at	0	13	A	A	A	0	97	-1	-1	99	
Cell3=2	6	N	control	g13_at	1	13	C	G	C	1	98	-1	-1	99	
Cell4=3	6	N	control	g13_at	1	13	C	C	C	1	99	-1	-1	99	
Cell5=4	6	N	control	g13_at	2	13	G	C	G	2	100	-1	-1	99	
Cell6=5	6	N	control	g13_at	2	13	G	G	G	2	101	-1	-1	99	
Cell7=6	6	N	control	g13_at	3	13	T	A	T	3	102	-1	-1	99	
Cell8=7	6	N	control	g13_at	3	13	T	T	T	3	103	-1	-1	99	

[Unit14]
Name=NONE
Direction=1
NumAtoms=4
NumCells=8
UnitNumber=14
UnitType=3
NumberBlocks=1

[Unit14_Block1]
Name=g14_at
BlockNumber=1
NumAtoms=4
NumCells=8
StartPosition=0
StopPosition=3
CellHeader=X	Y	PROBE	FEAT	QUAL	EXPOS	POS	CBASE	PBASE	TBASE	ATOM	INDEX	CODONIND	CODON	REGIONTYPE	REGION
Cell1=8	6	N	control	g14_at	0	13	A	T	A	0	104	-1	-1	99	
Cell2=9	6	N	control	g14_at	0	13	A	A	A	0	105	-1	-1	99	
Cell3=10	6	N	control	g14_at	1	13	C	G	C	1	106	-1	-1	99	
Cell4=11	6	N	control	g14_at	1	13	C	C	C	1	107	-1	-1	99	
Cell5=12	6	N	control	g14_at	2	13	G	C	G	2	108	-1	-1	99	
Cell6=13	6	N	control	g14_at	2	13	G	G	G	2	109	-1	-1	99	
Cell7=14	6	N	control	g14_at	3	13	T	A	T	3	110	-1	-1	99	
Cell8=15	6	N	control	g14_at	3	13	T	T	T	3	111	-1	-1	99	

[Unit15]
Name=NONE
Direction=1
NumAtoms=4
NumCells=8
UnitNumber=15
UnitType=3
NumberBlocks=1

[Unit15_Block1]
Name=g15_at
BlockNumber=1
NumAtoms=4
NumCells=8
StartPosition=0
StopPosition=3
CellHeader=X	Y	PROBE	FEAT	QUAL	EXPOS	POS	CBASE	PBASE	TBASE	ATOM	INDEX	CODONIND	CODON	REGIONTYPE	REGION
Cell1=0	7	N	control	g15_at	0	13	A	T	A	0	112	-1	-1	99	
Cell2=1	7	N	control	g15_at	0	13	A	A	A	0	113	-1	-1	99	
Cell3=2	7	N	control	g15_at	1	13	C	G	C	1	114	-1	-1	99	
Cell4=3	7	N	control	g15_at	1	13	C	C	C	1	115	-1	-1	99	
Cell5=4	7	N	control	g15_at	2	13	G	C	G	2	116	-1	-1	99	
Cell6=5	7	N	control	g15_at	2	13	G	G	G	2	117	-1	-1	99	
Cell7=6	7	N	control	g15_at	3	13	T	A	T	3	118	-1	-1	99	
Cell8=7	7	N	control	g15_at	3	13	T	T	T	3	119	-1	-1	99	

[Unit16]
Name=NONE
Direction=1
NumAtoms=4
NumCells=8
UnitNumber=16
UnitType=3
NumberBlocks=1

[Unit16_Block1]
Name=g16_at
BlockNumber=1
NumAtoms=4
NumCells=8
StartPosition=0
StopPosition=3
CellHeader=X	Y	PROBE	FEAT	QUAL	EXPOS	POS	CBASE	PBASE	TBASE	ATOM	INDEX	CODONIND	CODON	REGIONTYPE	REGION
Cell1=8	7	N	control	g16_at	0	13	A	T	A	0	120	-1	-1	99	
Cell2=9	7	N	control	g16_at	0	13	A	A	A	0	121	-1	-1	99	
Cell3=10	7	N	control	g16_at	1	13	C	G	C	1	122	-1	-1	99	
Cell4=11	7	N	control	g16_at	1	13	C	C	C	1	123	-1	-1	99	
Cell5=12	7	N	control	g16_at	2	13	G	C	G	2	124	-1	-1	99	
Cell6=13	7	N	control	g16_at	2	13	G	G	G	2	125	-1	-1	99	
Cell7=14	7	N	control	g16_at	3	13	T	A	T	3	126	-1	-1	99	
Cell8=15	7	N	control	g16_at	3	13	T	T	T	3	127	-1	-1	99	

[Unit17]
Name=NONE
Direction=1
NumAtoms=4
NumCells=8
UnitNumber=17
UnitType=3
NumberBlocks=1

[Unit17_Block1]
Name=g17_at
BlockNumber=1
NumAtoms=4
NumCells=8
StartPosition=0
StopPosition=3
CellHeader=X	Y	PROBE	FEAT	QUAL	EXPOS	POS	CBASE	PBASE	TBASE	ATOM	INDEX	CODONIND	CODON	REGIONTYPE	REGION
Cell1=0	8	N	control	g17_at	0	13	A	T	A	0	128	-1	-1	99	
Cell2=1	8	N	control	g17_at	0	13	A	A	A	0	129	-1	-1	99	
Cell3=2	8	N	control	g17_at	1	13	C	G	C	1	130	-1	-1	99	
Cell4=3	8	N	control	g17_at	1	13	C	C	C	1	131	-1	-1	99	
Cell5=4	8	N	control	g17_at	2	13	G	C	G	2	132	-1	-1	99	
Cell6=5	8	N	control	g17_at	2	13	G	G	G	2	133	-1	-1	99	
Cell7=6	8	N	control	g17_at	3	13	T	A	T	3	134	-1	-1	99	
Cell8=7	8	N	control	g17_at	3	13	T	T	T	3	135	-1	-1	99	

[Unit18]
Name=NONE
Direction=1
NumAtoms=4
NumCells=8
UnitNumber=18
UnitType=3
NumberBlocks=1

[Unit18_Block1]
Name=g18_at
BlockNumber=1
NumAtoms=4
NumCells=8
StartPosition=0
StopPosition=3
CellHeader=X	Y	PROBE	FEAT	QUAL	EXPOS	POS	CBASE	PBASE	TBASE	ATOM	INDEX	CODONIND	CODON	REGIONTYPE	REGION
Cell1=8	8	N	control	g18_at	0	13	A	T	A	0	136	-1	-1	99	
Cell2=9	8	N	control	g18_at	0	13	A	A	A	0	137	-1	-1	99	
Cell3=10	8	N	control	g18_at	1	13	C	G	C	1	138	-1	-1	99	
Cell4=11	8	N	control	g18_at	1	13	C	C	C	1	139	-1	-1	99	
Cell5=12	8	N	control	g18_at	2	13	G	C	G	2	140	-1	-1	99	
Cell6=13	8	N	control	g18_at	2	13	G	G	G	2	141	-1	-1	99	
Cell7=14	8	N	control	g18_at	3	13	T	A	T	3	142	-1	-1	99	
Cell8=15	8	N	control	g18_at	3	13	T	T	T	3	143	-1	-1	99	

[Unit19]
Name=NONE
Direction=1
NumAtoms=4
NumCells=8
UnitNumber=19
UnitType=3
NumberBlocks=1

[Unit19_Block1]
Name=g19_at
BlockNumber=1
NumAtoms=4
NumCells=8
StartPosition=0
StopPosition=3
CellHeader=X	Y	PROBE	FEAT	QUAL	EXPOS	POS	CBASE	PBASE	TBASE	ATOM	INDEX	CODONIND	CODON	REGIONTYPE	REGION
Cell1=0	9	N	control	g19_at	0	13	A	T	A	0	144	-1	-1	99	
Cell2=1	9	N	control	g19_at	0	13	A	A	A	0	145	-1	-1	99	
Cell3=2	9	N	control	g19_at	1	13	C	G	C	1	146	-1	-1	99	
Cell4=3	9	N	control	g19_at	1	13	C	C	C	1	147	-1	-1	99	
Cell5=4	9	N	control	g19_at	2	13	G	C	G	2	148	-1	-1	99	
Cell6=5	9	N	control	g19_at	2	13	G	G	G	2	149	-1	-1	99	
Cell7=6	9	N	control	g19_at	3	13	T	A	T	3	150	-1	-1	99	
Cell8=7	9	N	control	g19_at	3	13	T	T	T	3	151	-1	-1	99	

[Unit20]
Name=NONE
Direction=1
NumAtoms=4
NumCells=8
UnitNumber=20
UnitType=3
NumberBlocks=1

[Unit20_Block1]
Name=g20_at
BlockNumber=1
NumAtoms=4
NumCells=8
StartPosition=0
StopPosition=3
CellHeader=X	Y	PROBE	FEAT	QUAL	EXPOS	POS	CBASE	PBASE	TBASE	ATOM	INDEX	CODONIND	CODON	REGIONTYPE	REGION
Cell1=8	9	N	control	g20_at	0	13	A	T	A	0	152	-1	-1	99	
Cell2=9	9	N	control	g20_at	0	13	A	A	A	0	153	-1	-1	99	
Cell3=10	9	N	control	g20_at	1	13	C	G	C	1	154	-1	-1	99	
Cell4=11	9	N	control	g20_at	1	13	C	C	C	1	155	-1	-1	99	
Cell5=12	9	N	control	g20_at	2	13	G	C	G	2	156	-1	-1	99	
Cell6=13	9	N	control	g20_at	2	13	G	G	G	2	157	-1	-1	99	
Cell7=14	9	N	control	g20_at	3	13	T	A	T	3	158	-1	-1	99	
Cell8=15	9	N	control	g20_at	3	13	T	T	T	3	159	-1	-1	99	

[Unit21]
Name=NONE
Direction=1
NumAtoms=4
NumCells=8
UnitNumber=21
UnitType=3
NumberBlocks=1

[Unit21_Block1]
Name=g21_at
BlockNumber=1
NumAtoms=4
NumCells=8
StartPosition=0
StopPosition=3
CellHeader=X	Y	PROBE	FEAT	QUAL	EXPOS	POS	CBASE	PBASE	TBASE	ATOM	INDEX	CODONIND	CODON	REGIONTYPE	REGION
Cell1=0	10	N	control	g21_at	0	13	A	T	A	0	160	-1	-1	99	
Cell2=1	10	N	control	g21_at	0	13	A	A	A	0	161	-1	-1	99	
Cell3=2	10	N	control	g21_at	1	13	C	G	C	1	162	-1	-1	99	
Cell4=3	10	N	control	g21_at	1	13	C	C	C	1	163	-1	-1	99	
Cell5=4	10	N	control	g21_at	2	13	G	C	G	2	164	-1	-1	99	
Cell6=5	10	N	control	g21_at	2	13	G	G	G	2	165	-1	-1	99	
Cell7=6	10	N	control	g21_at	3	13	T	A	T	3	166	-1	-1	99	
Cell8=7	10	N	control	g21_at	3	13	T	T	T	3	167	-1	-1	99	

[Unit22]
Name=NONE
Direction=1
NumAtoms=4
NumCells=8
UnitNumber=22
UnitType=3
NumberBlocks=1

[Unit22_Block1]
Name=g22_at
BlockNumber=1
NumAtoms=4
NumCells=8
StartPosition=0
StopPosition=3
CellHeader=X	Y	PROBE	FEAT	QUAL	EXPOS	POS	CBASE	PBASE	TBASE	ATOM	INDEX	CODONIND	CODON	REGIONTYPE	REGION
Cell1=8	10	N	control	g22_at	0	13	A	T	A	0	168	-1	-1	99	
Cell2=9	10	N	control	g22_at	0	13	A	A	A	0	169	-1	-1	99	
Cell3=10	10	N	control	g22_at	1	13	C	G	C	1	170	-1	-1	99	
Cell4=11	10	N	control	g22_at	1	13	C	C	C	1	171	-1	-1	99	
Cell5=12	10	N	control	g22_at	2	13	G	C	G	2	172	-1	-1	99	
Cell6=13	10	N	control	g22_at	2	13	G	G	G	2	173	-1	-1	99	
Cell7=14	10	N	control	g22_at	3	13	T	A	T	3	174	-1	-1	99	
Cell8=15	10	N	control	g22_at	3	13	T	T	T	3	175	-1	-1	99	

[Unit23]
Name=NONE
Direction=1
NumAtoms=4
NumCells=8
UnitNumber=23
UnitType=3
NumberBlocks=1

[Unit23_Block1]
Name=g23_at
BlockNumber=1
NumAtoms=4
NumCells=8
StartPosition=0
StopPosition=3
CellHeader=X	Y	PROBE	FEAT	QUAL	EXPOS	POS	CBASE	PBASE	TBASE	ATOM	INDEX	CODONIND	CODON	REGIONTYPE	REGION
Cell1=0	11	N	control	g23_at	0	13	A	T	A	0	176	-1	-1	99	
Cell2=1	11	N	control	g23_at	0	13	A	A	A	0	177	-1	-1	99	
Cell3=2	11	N	control	g23_at	1	13	C	G	C	1	178	-1	-1	99	
Cell4=3	11	N	control	g23_at	1	13	C	C	C	1	179	-1	-1	99	
Cell5=4	11	N	control	g23_at	2	13	G	C	G	2	180	-1	-1	99	
Cell6=5	11	N	control	g23_at	2	13	G	G	G	2	181	-1	-1	99	
Cell7=6	11	N	control	g23_at	3	13	T	A	T	3	182	-1	-1	99	
Cell8=7	11	N	control	g23_at	3	13	T	T	T	3	183	-1	-1	99	

[Unit24]
Name=NONE
Direction=1
NumAtoms=4
NumCells=8
UnitNumber=24
UnitType=3
NumberBlocks=1

[Unit24_Block1]
Name=g24_at
BlockNumber=1
NumAtoms=4
NumCells=8
StartPosition=0
StopPosition=3
CellHeader=X	Y	PROBE	FEAT	QUAL	EXPOS	POS	CBASE	PBASE	TBASE	ATOM	INDEX	CODONIND	CODON	REGIONTYPE	REGION
Cell1=8	11	N	control	g24_at	0	13	A	T	A	0	184	-1	-1	99	
Cell2=9	11	N	control	g24_at	0	13	A	A	A	0	185	-1	-1	99	
Cell3=10	11	N	control	g24_at	1	13	C	G	C	1	186	-1	-1	99	
Cell4=11	11	N	control	g24_at	1	13	C	C	C	1	187	-1	-1	99	
Cell5=12	11	N	control	g24_at	2	13	G	C	G	2	188	-1	-1	99	
Cell6=13	11	N	control	g24_at	2	13	G	G	G	2	189	-1	-1	99	
Cell7=14	11	N	control	g24_at	3	13	T	A	T	3	190	-1	-1	99	
Cell8=15	11	N	control	g24_at	3	13	T	T	T	3	191	-1	-1	99	

[Unit25]
Name=NONE
Direction=1
NumAtoms=4
NumCells=8
UnitNumber=25
UnitType=3
NumberBlocks=1

[Unit25_Block1]
Name=g25_at
BlockNumber=1
NumAtoms=4
NumCells=8
StartPosition=0
StopPosition=3
CellHeader=X	Y	PROBE	FEAT	QUAL	EXPOS	POS	CBASE	PBASE	TBASE	ATOM	INDEX	CODONIND	CODON	REGIONTYPE	REGION
Cell1=0	12	N	control	g25_at	0	13	A	T	A	0	192	-1	-1	99	
Cell2=1	12	N	control	g25_at	0	13	A	A	A	0	193	-1	-1	99	
Cell3=2	12	N	control	g25_at	1	13	C	G	C	1	194	-1	-1	99	
Cell4=3	12	N	control	g25_at	1	13	C	C	C	1	195	-1	-1	99	
Cell5=4	12	N	control	g25_at	2	13	G	C	G	2	196	-1	-1	99	
Cell6=5	12	N	control	g25_at	2	13	G	G	G	2	197	-1	-1	99	
Cell7=6	12	N	control	g25_at	3	13	T	A	T	3	198	-1	-1	99	
Cell8=7	12	N	control	g25_at	3	13	T	T	T	3	199	-1	-1	99	

[Unit26]
Name=NONE
Direction=1
NumAtoms=4
NumCells=8
UnitNumber=26
UnitType=3
NumberBlocks=1

[Unit26_Block1]
Name=g26_at
BlockNumber=1
NumAtoms=4
NumCells=8
StartPosition=0
StopPosition=3
CellHeader=X	Y	PROBE	FEAT	QUAL	EXPOS	POS	CBASE	PBASE	TBASE	ATOM	INDEX	CODONIND	CODON	REGIONTYPE	REGION
Cell1=8	12	N	control	g26_at	0	13	A	T	A	0	200	-1	-1	99	
Cell2=9	12	N	control	g26_at	0	13	A	A	A	0	201	-1	-1	99	
Cell3=10	12	N	control	g26_at	1	13	C	G	C	1	202	-1	-1	99	
Cell4=11	12	N	control	g26_at	1	13	C	C	C	1	203	-1	-1	99	
Cell5=12	12	N	control	g26_at	2	13	G	C	G	2	204	-1	-1	99	
Cell6=13	12	N	control	g26_at	2	13	G	G	G	2	205	-1	-1	99	
Cell7=14	12	N	control	g26_at	3	13	T	A	T	3	206	-1	-1	99	
Cell8=15	12	N	control	g26_at	3	13	T	T	T	3	207	-1	-1	99	

[Unit27]
Name=NONE
Direction=1
NumAtoms=4
NumCells=8
UnitNumber=27
UnitType=3
NumberBlocks=1

[Unit27_Block1]
Name=g27_at
BlockNumber=1
NumAtoms=4
NumCells=8
StartPosition=0
StopPosition=3
CellHeader=X	Y	PROBE	FEAT	QUAL	EXPOS	POS	CBASE	PBASE	TBASE	ATOM	INDEX	CODONIND	CODON	REGIONTYPE	REGION
Cell1=0	13	N	control	g27_at	0	13	A	T	A	0	208	-1	-1	99	
Cell2=1	13	N	control	g27_at	0	13	A	A	A	0	209	-1	-1	99	
Cell3=2	13	N	control	g27_at	1	13	C	G	C	1	210	-1	-1	99	
Cell4=3	13	N	control	g27_at	1	13	C	C	C	1	211	-1	-1	99	
Cell5=4	13	N	control	g27_at	2	13	G	C	G	2	212	-1	-1	99	
Cell6=5	13	N	control	g27_at	2	13	G	G	G	2	213	-1	-1	99	
Cell7=6	13	N	control	g27_at	3	13	T	A	T	3	214	-1	-1	99	
Cell8=7	13	N	control	g27_at	3	13	T	T	T	3	215	-1	-1	99	

[Unit28]
Name=NONE
Direction=1
NumAtoms=4
NumCells=8
UnitNumber=28
UnitType=3
NumberBlocks=1

[Unit28_Block1]
Name=g28_at
BlockNumber=1
NumAtoms=4
NumCells=8
StartPosition=0
StopPosition=3
CellHeader=X	Y	PROBE	FEAT	QUAL	EXPOS	POS	CBASE	PBASE	TBASE	ATOM	INDEX	CODONIND	CODON	REGIONTYPE	REGION
Cell1=8	13	N	control	g28_at	0	13	A	T	A	0	216	-1	-1	99	
Cell2=9	13	N	control	g28_at	0	13	A	A	A	0	217	-1	-1	99	
Cell3=10	13	N	control	g28_at	1	13	C	G	C	1	218	-1	-1	99	
Cell4=11	13	N	control	g28_at	1	13	C	C	C	1	219	-1	-1	99	
Cell5=12	13	N	control	g28_at	2	13	G	C	G	2	220	-1	-1	99	
Cell6=13	13	N	control	g28_at	2	13	G	G	G	2	221	-1	-1	99	
Cell7=14	13	N	control	g28_at	3	13	T	A	T	3	222	-1	-1	99	
Cell8=15	13	N	control	g28_at	3	13	T	T	T	3	223	-1	-1	99	

[Unit29]
Name=NONE
Direction=1
NumAtoms=4
NumCells=8
UnitNumber=29
UnitType=3
NumberBlocks=1

[Unit29_Block1]
Name=g29_at
BlockNumber=1
NumAtoms=4
NumCells=8
StartPosition=0
StopPosition=3
CellHeader=X	Y	PROBE	FEAT	QUAL	EXPOS	POS	CBASE	PBASE	TBASE	ATOM	INDEX	CODONIND	CODON	REGIONTYPE	REGION
Cell1=0	14	N	control	g29_at	0	13	A	T	A	0	224	-1	-1	99	
Cell2=1	14	N	control	g29_at	0	13	A	A	A	0	225	-1	-1	99	
Cell3=2	14	N	control	g29_at	1	13	C	G	C	1	226	-1	-1	99	
Cell4=3	14	N	control	g29_at	1	13	C	C	C	1	227	-1	-1	99	
Cell5=4	14	N	control	g29_at	2	13	G	C	G	2	228	-1	-1	99	
Cell6=5	14	N	control	g29_at	2	13	G	G	G	2	229	-1	-1	99	
Cell7=6	14	N	control	g29_at	3	13	T	A	T	3	230	-1	-1	99	
Cell8=7	14	N	control	g29_at	3	13	T	T	T	3	231	-1	-1	99	

[Unit30]
Name=NONE
Direction=1
NumAtoms=4
NumCells=8
UnitNumber=30
UnitType=3
NumberBlocks=1

[Unit30_Block1]
Name=g30_at
BlockNumber=1
NumAtoms=4
NumCells=8
StartPosition=0
StopPosition=3
CellHeader=X	Y	PROBE	FEAT	QUAL	EXPOS	POS	CBASE	PBASE	TBASE	ATOM	INDEX	CODONIND	CODON	REGIONTYPE	REGION
Cell1=8	14	N	control	g30_at	0	13	A	T	A	0	232	-1	-1	99	
Cell2=9	14	N	control	g30_at	0	13	A	A	A	0	233	-1	-1	99	
Cell3=10	14	N	control	g30_at	1	13	C	G	C	1	234	-1	-1	99	
Cell4=11	14	N	control	g30_at	1	13	C	C	C	1	235	-1	-1	99	
Cell5=12	14	N	control	g30_at	2	13	G	C	G	2	236	-1	-1	99	
Cell6=13	14	N	control	g30_at	2	13	G	G	G	2	237	-1	-1	99	
Cell7=14	14	N	control	g30_at	3	13	T	A	T	3	238	-1	-1	99	
Cell8=15	14	N	control	g30_at	3	13	T	T	T	3	239	-1	-1	99	

